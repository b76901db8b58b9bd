package de.talvorio.vermeer_mobile;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: runs the app from its launcher intent and plays the steps file named by -Dsteps,
 * printing the screen after each step. Steps: wait MS | tap ID | pick LISTID ROW | type ID TEXT | press BUTTONTEXT |
 * back | player NAME PASSWORD (a player the stand-in server knows with that password).
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerRun {
    @Test
    public void run() throws Exception {
        Device device = new Device().launch();
        System.out.println(device.screen());
        for (String line : Files.readAllLines(Paths.get(System.getProperty("steps")))) {
            String[] step = line.trim().split(" ", 3);
            if (step[0].isEmpty() || step[0].startsWith("#")) continue;
            System.out.println("> " + line.trim());
            switch (step[0]) {
                case "wait": device.waitMs(Long.parseLong(step[1])); break;
                case "tap": device.tap(step[1]); break;
                case "pick": device.pick(step[1], Integer.parseInt(step[2])); break;
                case "type": device.type(step[1], step.length > 2 ? step[2] : ""); break;
                case "press": device.press(line.trim().substring(6)); break;
                case "back": device.back(); break;
                case "player": device.server.addPlayer(step[1], step[2]); break;
                default: throw new IllegalArgumentException("unknown step: " + line);
            }
            System.out.println(device.screen());
        }
    }
}
