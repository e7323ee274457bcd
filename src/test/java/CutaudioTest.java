/*
 * Exercises the cutaudio sketch and WavFile against a temporary folder that is created afresh for
 * each test. One test runs the whole sketch on a generated wav file and a params file, then checks
 * the cut parts byte for byte. Other tests call the sketch's helpers directly for angle wrapping,
 * file listing, renaming and copying. The dialog test answers real AWT file dialogs from a
 * background thread while the test thread waits on the sketch.
 */
import static org.junit.Assert.*;

import java.awt.FileDialog;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.io.*;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;
import javax.sound.sampled.*;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import processing.core.PApplet;

public class CutaudioTest {
  @Rule public TemporaryFolder tmp = new TemporaryFolder();
  cutaudio sketch = new cutaudio();

  File writeWav(String name, byte[] bytes, AudioFormat format) throws Exception {
    File file = new File(tmp.getRoot(), name);
    // The frame count is the byte count over the frame size, so 4004 bytes of 16-bit stereo (4
    // bytes per frame) give 1001 frames.
    AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(bytes), format, bytes.length / format.getFrameSize()), AudioFileFormat.Type.WAVE, file);
    return file;
  }

  @Test(timeout = 60000)
  public void setupCutsWavIntoEqualParts() throws Exception {
    // Random is seeded with 1 so the input bytes are the same on every run.
    byte[] input = new byte[4 * 1001];
    new Random(1).nextBytes(input);
    AudioFormat format = new AudioFormat(8000, 16, 2, true, false);
    writeWav("in.wav", input, format);
    // The params file is written as alternating key and value lines in data under the sketch path.
    Files.write(tmp.newFolder("data").toPath().resolve("params.txt"), Arrays.asList("source", "in.wav", "cuts", "3", "destination", "out"));
    // Waiting until frameCount reaches 2 lets setup finish before the window is disposed and
    // hidden.
    PApplet.runSketch(new String[] {"--sketch-path=" + tmp.getRoot(), "cutaudio"}, sketch);
    while (sketch.frameCount < 2) Thread.sleep(50);
    sketch.dispose();
    sketch.getSurface().setVisible(false);
    // 1001 frames give 3 parts of 333, starting at floor(1001*i/3)
    int[] starts = {0, 333, 667};
    for (int i = 0; i < 3; i++) {
      AudioInputStream part = AudioSystem.getAudioInputStream(new File(tmp.getRoot(), "out0" + i + ".wav"));
      assertTrue(format.matches(part.getFormat()));
      // Part i holds 333 frames starting at starts[i], so part 1 must equal input bytes 1332 up to
      // 2664.
      assertArrayEquals(Arrays.copyOfRange(input, 4 * starts[i], 4 * (starts[i] + 333)), part.readAllBytes());
    }
    // Three cuts must yield exactly three files.
    assertFalse(new File(tmp.getRoot(), "out03.wav").exists());
  }

  @Test
  public void unsignedEightBitReadsBackAsWritten() throws Exception {
    // Unsigned 8-bit maps byte b to (b-128)/128, so 0, 128, 255 and 64 read as -1, 0, 127/128 and
    // -0.5.
    String file = writeWav("in.wav", new byte[] {0, (byte) 128, (byte) 255, 64}, new AudioFormat(8000, 8, 1, false, false)).toString();
    WavFile wavFile = WavFile.readFromFilePath(file);
    assertArrayEquals(new double[] {-1, 0, 127 / 128.0, -0.5}, wavFile.samplesAsDouble()[0], 0);
    // samples beyond the range are clipped to its ends
    wavFile.setSamplesFromDouble(new double[][] {{0.5, -1, 1, -2}});
    wavFile.writeToFilePath(file);
    // On write, 1 clips to 127/128 because the top value is scale-1, which is 127, and -2 clips to
    // -1.
    assertArrayEquals(new double[] {0.5, -1, 127 / 128.0, -1}, WavFile.readFromFilePath(file).samplesAsDouble()[0], 0);
  }

  @Test
  public void vrMaxWrapsIntoHalfRange() {
    // The expected values are the second angle minus the first, wrapped: 10-350 is -340, which
    // becomes 20.
    assertEquals(20, sketch.vrMax(350, 10, 360), 0);
    assertEquals(-20, sketch.vrMax(10, 350, 360), 0);
    assertEquals(30, sketch.vrMax(10, 40, 360), 0);
  }

  @Test
  public void getAllFilesFromListsFolder() throws Exception {
    String[] expected = {tmp.newFile("a").toString(), tmp.newFile("b").toString()};
    String[] files = sketch.getAllFilesFrom(tmp.getRoot().toString());
    // The listing order is not assumed, so the files are sorted before comparing.
    Arrays.sort(files);
    assertArrayEquals(expected, files);
  }

  @Test
  public void renameFileRenamesOrPrints() throws Exception {
    File a = tmp.newFile("a"), b = new File(tmp.getRoot(), "b"), c = new File(tmp.getRoot(), "c");
    sketch.renameFile(a.toString(), b.toString());
    assertTrue(b.exists() && !a.exists());
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    PrintStream stdout = System.out;
    System.setOut(new PrintStream(out, true));
    // The file a is already gone, so this rename fails and its message should appear on the
    // captured stdout.
    sketch.renameFile(a.toString(), c.toString());
    System.setOut(stdout);
    assertEquals(a + " was not renamed to " + c, out.toString().trim());
    assertTrue(b.exists() && !c.exists());
  }

  @Test
  public void copyDirectoryCopiesNestedFiles() throws Exception {
    File from = tmp.newFolder("from", "sub");
    Files.writeString(new File(from, "f").toPath(), "data");
    // from.getParent() is the from folder, so the nested sub/f must reappear under to/sub.
    sketch.copyDirectory(from.getParent(), tmp.getRoot() + "/to");
    assertEquals("data", Files.readString(new File(tmp.getRoot(), "to/sub/f").toPath()));
  }

  // acts as the user on the file dialog shown next: chooses file in dir, or presses Escape when file is null
  void answerDialog(String dir, String file) {
    // The dialog blocks the thread that opens it, so it is answered from another thread that polls
    // every 500 ms until a FileDialog is showing.
    new Thread(() -> {
      try {
        FileDialog dialog = null;
        while (dialog == null || !dialog.isShowing()) {
          Thread.sleep(500);
          for (Window w : Window.getWindows()) if (w instanceof FileDialog) dialog = (FileDialog) w;
        }
        if (file == null) {
          Robot robot = new Robot();
          robot.keyPress(KeyEvent.VK_ESCAPE);
          robot.keyRelease(KeyEvent.VK_ESCAPE);
        } else {
          dialog.setDirectory(dir);
          dialog.setFile(file);
          // Hiding the dialog after setting its directory and file ends the wait with that choice.
          dialog.setVisible(false);
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }).start();
  }

  /**
   * The timeout stops the test if a dialog never gets answered.
   */
  @Test(timeout = 60000)
  public void dialogsGiveChoiceOrNull() throws Exception {
    String f = tmp.newFile("f").toString(), dir = tmp.getRoot() + File.separator;
    answerDialog(dir, "f");
    assertEquals(f, sketch.getDialogFileUrl("file"));
    answerDialog(dir, null);
    assertNull(sketch.getDialogFileUrl("file"));
    answerDialog(dir, "f");
    assertEquals(dir, sketch.getDialogFolderUrl("folder"));
    answerDialog(dir, "f");
    assertArrayEquals(new String[] {f}, sketch.getDialogAllFilesUrl("files"));
  }
}
