/*
 * Picks the boss from the first argument, or PRISM_WARDEN when there is none. It builds the world
 * with the save path from the game.save property, defaulting to save.properties, and a new Random.
 * Then, on the Swing event thread, it shows the world in a panel inside a window and starts the
 * panel's timer.
 */
import java.nio.file.Path;
import java.util.Random;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/** Starts the boss fight in a window; the first argument names the boss to fight. */
final class BossFightGame {
    public static void main(String[] args) {
        BossKind kind;
        try {
            kind = args.length == 0 ? BossKind.PRISM_WARDEN : BossKind.valueOf(args[0]);
        } catch (IllegalArgumentException e) {
            System.err.println("usage: java -jar target/boss-fight.jar [PRISM_WARDEN|STAR_REAVER]");
            System.exit(2);
            // Never reached after exit. It lets the compiler treat kind as assigned below.
            return;
        }
        GameWorld world = new GameWorld(kind, Path.of(System.getProperty("game.save", "save.properties")), new Random());
        SwingUtilities.invokeLater(() -> {
            JFrame frame = new JFrame("Boss Fight");
            frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
            GamePanel panel = new GamePanel(world);
            frame.add(panel);
            frame.pack();
            frame.setLocationRelativeTo(null);
            frame.setVisible(true);
            panel.start();
        });
    }
}
