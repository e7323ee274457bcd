import java.awt.FileDialog;
import java.awt.Frame;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import processing.core.PApplet;

public class cutaudio extends PApplet {

  public void setup() {
    // read parameters
    String[] data = loadStrings("params.txt");

    // location of original audio file:
    String audioFileSource = data[1];

    // number of cuts
    int numCuts = parseInt(data[3]);  

    // location and name of cut audio files
    String audioFileDestination = data[5];

    // read wav file
    WavFile wavFile = WavFile.readFromFilePath(sketchPath(audioFileSource));
    double[][] originalSample = wavFile.samplesAsDouble();
    
    // cut audio
    for(int i=0; i<numCuts; i++) {
      // Each segment is floor(length/numCuts) samples per channel, using channel 0's length for
      // every channel.
      double[][] samples = new double[originalSample.length][floor((float) originalSample[0].length/numCuts)];
      for(int j=0; j<originalSample.length; j++) {
        for(int k=0; k<floor((float) originalSample[j].length/numCuts); k++) {
          // Segment i starts at floor(length*i/numCuts); e.g. 10 samples and 3 cuts give starts 0,
          // 3, 6 and 3 samples each, so the trailing remainder (sample 9) is dropped.
          samples[j][k]=originalSample[j][k+floor((float) originalSample[j].length*i/numCuts)];
        }
      }
      // write audio to files
      wavFile.setSamplesFromDouble(samples);
      // The same WavFile object is reused, so each write carries the original header with this
      // segment's samples; nf pads the index to two digits, e.g. 3 becomes 03.
      wavFile.writeToFilePath(sketchPath(audioFileDestination + nf(i, 2)+".wav"));
    }
  }

  // signed distance from a to b, wrapped into a cyclic range of size c
  public float vrMax(float a, float b, float c) {
    float distance = b-a;       

    // The result is kept within [-c/2, c/2]; e.g. a=350, b=10, c=360 gives 20 rather than -340.
    if (distance>c/2)
      distance=distance-c;
    if (distance<-c/2)
      distance=distance+c;

    return distance;
  }



  // get path and name of file from dialogbox
  public String getDialogFileUrl(String title) {
    Frame frame = new Frame();
    FileDialog dialog = new FileDialog(frame, title, FileDialog.LOAD);
    dialog.setVisible(true);
    // getFile is null when the dialog is cancelled, so null is returned in that case.
    if (dialog.getFile() != null) return dialog.getDirectory() + dialog.getFile();
    else return null;
  }

  // get path of folder from dialogbox
  public String getDialogFolderUrl(String title) {
    Frame frame = new Frame();
    FileDialog dialog = new FileDialog(frame, title, FileDialog.LOAD);
    dialog.setVisible(true);
    return dialog.getDirectory();
  }

  // get paths of all files in the folder chosen in a dialogbox
  public String[] getDialogAllFilesUrl(String title) {
    Frame frame = new Frame();
    FileDialog dialog = new FileDialog(frame, title, FileDialog.LOAD);
    dialog.setVisible(true);
    return getAllFilesFrom(dialog.getDirectory());
  }

  // get paths of all files in a folder
  public String[] getAllFilesFrom(String folder) {
    File[] files = new File(folder).listFiles();
    // listFiles returns null if the path is not a readable directory, which makes this line throw.
    String[] filenames = new String[files.length];
    for (int i=0; i<files.length; i++) {
      filenames[i] = files[i].toString();
    }
    return filenames;
  }

  // rename a file
  public void renameFile(String nameOld, String nameNew) {
    // File (or directory) with old name
    File fileOld = new File(sketchPath(nameOld));
    // File (or directory) with new name
    File fileNew = new File(sketchPath(nameNew));
    // Rename file (or directory)
    if (!fileOld.renameTo(fileNew)) println(nameOld + " was not renamed to " + nameNew);
  }

  // copies a directory (with all its contents)
  public void copyDirectory(String from, String to) throws IOException {
    File source = new File(sketchPath(from));      
    File target = new File(sketchPath(to));
    // Errors are printed here rather than passed on, so callers never see the declared
    // IOException.
    try {
      copyDirectoryRec(source, target);
    } 
    catch(IOException e1) {
      e1.printStackTrace();
    }
  }

  // recursively copies a directory (with all its contents)
  // is called by copyDirectory
  public void copyDirectoryRec(File source, File target) throws IOException {
    if (source.isDirectory()) {
      if (!target.exists()) {
        target.mkdir();
      }
      // Recursion
      String[] files = source.list();
      for (int i=0; i<files.length; i++) {
        copyDirectoryRec(new File(source, files[i]), new File(target, files[i]));
      }
    } 
    else {
      copyFile(source, target);
    }
  }

  // copies a single file
  // is called by copyDirectoryRec
  public void copyFile(File source, File target) throws IOException {
    InputStream in = new FileInputStream(source);
    OutputStream out = new FileOutputStream(target);
    byte[] buf = new byte[1024];
    int len;
    // read returns -1 at end of stream, which ends the loop.
    while ((len = in.read(buf)) > 0) {
      out.write(buf, 0, len);
    }
    in.close();
    out.close();
  }


  static public void main(String[] passedArgs) {
    String[] appletArgs = new String[] { "--bgcolor=#D4D0C8", "cutaudio" };
    // The class name must match the sketch name for PApplet to launch it.
    PApplet.main(appletArgs);
  }
  public void draw() {
  }
}
