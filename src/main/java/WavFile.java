import java.io.ByteArrayInputStream;
import java.io.File;
import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

// reads and writes wav files of integer PCM (8-bit unsigned; 16, 24 and 32-bit signed)
public class WavFile {
  AudioFormat format;
  // samples as [channel][frame], scaled to [-1, 1)
  double[][] samples;

  // read a wav file
  static public WavFile readFromFilePath(String filePath) {
    WavFile wavFile = new WavFile();
    byte[] bytes;
    try (AudioInputStream in = AudioSystem.getAudioInputStream(new File(filePath))) {
      wavFile.format = in.getFormat();
      bytes = in.readAllBytes();
    } 
    catch(Exception e) {
      throw new RuntimeException("could not read " + filePath, e);
    }
    int n = wavFile.bytesPerSample();
    int channels = wavFile.format.getChannels();
    int flip = wavFile.signFlip();
    double scale = wavFile.scale();
    wavFile.samples = new double[channels][bytes.length/n/channels];
    for (int i=0; i<wavFile.samples[0].length*channels; i++) {
      // little-endian: the last byte holds the sign (its top bit is flipped in unsigned 8-bit)
      long v = (byte) (bytes[i*n+n-1] ^ flip);
      for (int m=n-2; m>=0; m--) v = (v<<8) | (bytes[i*n+m] & 0xff);
      wavFile.samples[i%channels][i/channels] = v/scale;
    }
    return wavFile;
  }

  public double[][] samplesAsDouble() {
    return samples;
  }

  public void setSamplesFromDouble(double[][] samples) {
    this.samples = samples;
  }

  // write the samples held in the format that was read, clipped to its range
  public void writeToFilePath(String filePath) {
    int n = bytesPerSample();
    int channels = samples.length;
    int frames = samples[0].length;
    int flip = signFlip();
    double scale = scale();
    byte[] bytes = new byte[frames*channels*n];
    for (int i=0; i<frames*channels; i++) {
      long v = Math.max(Math.min(Math.round(samples[i%channels][i/channels]*scale), (long) scale-1), (long) -scale);
      for (int m=0; m<n; m++) bytes[i*n+m] = (byte) (v >> 8*m);
      bytes[i*n+n-1] ^= flip;
    }
    try {
      AudioInputStream in = new AudioInputStream(new ByteArrayInputStream(bytes), format, frames);
      AudioSystem.write(in, AudioFileFormat.Type.WAVE, new File(filePath));
    } 
    catch(Exception e) {
      throw new RuntimeException("could not write " + filePath, e);
    }
  }

  int bytesPerSample() {
    return format.getSampleSizeInBits()/8;
  }

  int signFlip() {
    return format.getEncoding() == AudioFormat.Encoding.PCM_UNSIGNED ? 0x80 : 0;
  }

  double scale() {
    return Math.pow(2, format.getSampleSizeInBits()-1);
  }
}
