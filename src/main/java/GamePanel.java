/*
 * On each timer tick, copies the held keys into the world's steering, attacks while Space is held,
 * advances the world and requests a repaint. Painting centres a camera on the player and draws,
 * back to front: tiles, drops, telegraphs through the world's renderer, the boss, the player,
 * particles, floating text, and the HUD with the combat log. Each paint also writes the panel's
 * real size back into the world, which uses it to test what is in view.
 */
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import javax.swing.JPanel;
import javax.swing.Timer;

/**
 * Draws the world around the player and turns keys into steering, attacks and log tabs; a Swing
 * timer ticks the world 60 times a second.
 */
final class GamePanel extends JPanel {
    private static final Color FLOOR = new Color(24, 22, 34);
    private static final Color WALL = new Color(62, 58, 84);
    private static final Color PLAYER = new Color(120, 226, 255);
    private static final Font LABEL_FONT = new Font(Font.SANS_SERIF, Font.PLAIN, 12);
    private static final Font TEXT_FONT = new Font(Font.SANS_SERIF, Font.BOLD, 15);
    private static final Font HUD_FONT = new Font(Font.SANS_SERIF, Font.BOLD, 14);
    private static final Font LOG_FONT = new Font(Font.MONOSPACED, Font.PLAIN, 12);
    /**
     * Newest rows shown in each log column; the log box height is also derived from it.
     */
    private static final int LOG_ROWS = 8;
    private final GameWorld world;
    /**
     * Key codes held right now: keyPressed adds them and keyReleased removes them, so a held key
     * counts on every tick.
     */
    private final Set<Integer> keys = new HashSet<>();
    /**
     * 1000 / 60 is integer division, giving a 16 ms delay.
     */
    private final Timer timer = new Timer(1000 / 60, e -> step());

    GamePanel(GameWorld world) {
        this.world = world;
        // Sizes the window from the world's default view size; paintComponent later replaces that
        // with the real size.
        setPreferredSize(new Dimension(world.viewWidth, world.viewHeight));
        setBackground(Color.BLACK);
        // The key listener gets events only while the panel has focus; start requests it.
        setFocusable(true);
        // Tab switches the log tab instead of moving the focus.
        setFocusTraversalKeysEnabled(false);
        addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                keys.add(e.getKeyCode());
                // F3 and Tab act once, on the press event itself, while movement and Space are
                // read from the held set every tick.
                if (e.getKeyCode() == KeyEvent.VK_F3) world.devAccess = !world.devAccess;
                if (e.getKeyCode() == KeyEvent.VK_TAB) nextTab();
            }

            @Override
            public void keyReleased(KeyEvent e) {
                keys.remove(e.getKeyCode());
            }
        });
    }

    void start() {
        timer.start();
        // Asked for after the timer starts, so keys work without a click once focus is granted.
        requestFocusInWindow();
    }

    private void nextTab() {
        CombatLogModel.Tab[] tabs = CombatLogModel.Tab.values();
        // Moves to the next tab in declaration order; the modulo wraps the last tab back to the
        // first.
        CombatLogModel.Tab next = tabs[(world.combatLog.activeTab(world.devAccess).ordinal() + 1) % tabs.length];
        // If the next tab is DEV and dev access is off, it jumps to DAMAGE instead.
        world.combatLog.setActiveTab(next == CombatLogModel.Tab.DEV && !world.devAccess ? CombatLogModel.Tab.DAMAGE : next, world.devAccess);
    }

    private void step() {
        // Right minus left gives -1, 0 or 1, and holding both cancels out. The world normalises
        // the vector, so a diagonal (1, 1) still moves at full player speed.
        world.moveX = held(KeyEvent.VK_D, KeyEvent.VK_RIGHT) - held(KeyEvent.VK_A, KeyEvent.VK_LEFT);
        world.moveY = held(KeyEvent.VK_S, KeyEvent.VK_DOWN) - held(KeyEvent.VK_W, KeyEvent.VK_UP);
        // Sent every tick while Space is held; the world's cooldown decides which calls actually
        // swing.
        if (keys.contains(KeyEvent.VK_SPACE)) world.playerAttack();
        // The world is ticked before repaint is requested, so each frame draws the state just
        // computed.
        world.tick();
        repaint();
    }

    private int held(int key, int otherKey) {
        return keys.contains(key) || keys.contains(otherKey) ? 1 : 0;
    }

    @Override
    protected void paintComponent(Graphics graphics) {
        super.paintComponent(graphics);
        Graphics2D g = (Graphics2D) graphics;
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        // The world learns the panel's real size here; its isWorldVisible test reads these values.
        world.viewWidth = getWidth();
        world.viewHeight = getHeight();
        // Top-left corner of the camera in world pixels, keeping the player at the panel centre.
        // Every draw below subtracts camX and camY.
        double camX = world.playerX - getWidth() / 2.0;
        double camY = world.playerY - getHeight() / 2.0;
        drawTiles(g, camX, camY);
        g.setFont(LABEL_FONT);
        g.setColor(new Color(247, 205, 92));
        for (int i = 0; i < world.drops.size(); i++) {
            GameWorld.Drop drop = world.drops.get(i);
            int x = (int) (drop.x() - camX);
            int y = (int) (drop.y() - camY);
            // A diamond 16 pixels across, centred on the drop.
            g.fillPolygon(new int[] { x, x + 8, x, x - 8 }, new int[] { y - 8, y, y + 8, y }, 4);
            // Every other label sits a row lower, so drops side by side stay readable.
            g.drawString(drop.label(), x - g.getFontMetrics().stringWidth(drop.label()) / 2, y + 22 + i % 2 * 14);
        }
        // Cleared on every paint, so the dev tab, drawn later in this same paint, shows only this
        // frame's recordTelegraphDraw calls.
        world.telegraphDrawsThisFrame = 0;
        world.telegraphRenderer.draw(g, world.telegraphs, camX, camY, world);
        drawBoss(g, camX, camY);
        g.setColor(PLAYER);
        int radius = (int) GameWorld.PLAYER_RADIUS;
        g.fillOval((int) (world.playerX - camX) - radius, (int) (world.playerY - camY) - radius, radius * 2, radius * 2);
        for (GameWorld.Particle particle : world.particles) {
            g.setColor(particle.color);
            g.fillRect((int) (particle.x - camX) - 2, (int) (particle.y - camY) - 2, 4, 4);
        }
        g.setFont(TEXT_FONT);
        for (FloatingText text : world.floatingTexts) {
            // Alpha falls in step with remaining life: life 20 of 40 gives 255 * 20 / 40 = 127.
            // Math.max(1, ...) keeps a zero maxLife from dividing by zero.
            int alpha = 255 * text.life / Math.max(1, text.maxLife);
            g.setColor(new Color(text.color.getRed(), text.color.getGreen(), text.color.getBlue(), alpha));
            g.drawString(text.text, (int) (text.x - camX) - g.getFontMetrics().stringWidth(text.text) / 2, (int) (text.y - camY));
        }
        drawHud(g);
    }

    private void drawTiles(Graphics2D g, double camX, double camY) {
        g.setColor(FLOOR);
        // One rectangle paints the whole 40 x 30 grid as floor, and wall tiles are painted over it
        // below.
        g.fillRect((int) -camX, (int) -camY, GameWorld.COLUMNS * GameWorld.TILE, GameWorld.ROWS * GameWorld.TILE);
        g.setColor(WALL);
        for (int row = 0; row < GameWorld.ROWS; row++) {
            for (int column = 0; column < GameWorld.COLUMNS; column++) {
                if (world.walls[row][column]) {
                    g.fillRect((int) (column * GameWorld.TILE - camX), (int) (row * GameWorld.TILE - camY), GameWorld.TILE, GameWorld.TILE);
                }
            }
        }
    }

    private void drawBoss(Graphics2D g, double camX, double camY) {
        Boss boss = world.boss;
        // With no boss, nothing is drawn; setBoss can set it to null.
        if (boss == null) return;
        int x = (int) (boss.x - camX);
        int y = (int) (boss.y - camY);
        int half = boss.size / 2;
        Color color = world.bossTelegraphColor();
        if (boss.chargingEmanation) {
            // The glow's radius is 14 past the body and pulses by up to 6 pixels with the
            // animation tick.
            int glow = half + 14 + (int) (Math.sin(world.animationTick * 0.3) * 6);
            g.setColor(new Color(color.getRed(), color.getGreen(), color.getBlue(), 90));
            g.fillOval(x - glow, y - glow, glow * 2, glow * 2);
        }
        g.setColor(color.darker());
        g.fillOval(x - half, y - half, boss.size, boss.size);
        g.setColor(color);
        g.setStroke(new BasicStroke(3f));
        g.drawOval(x - half, y - half, boss.size, boss.size);
        g.setColor(Color.DARK_GRAY);
        g.fillRect(x - half, y - half - 16, boss.size, 7);
        g.setColor(new Color(232, 72, 96));
        // The bar fills in proportion to health: 260 of 520 on a 96-pixel boss fills 96 * 260 /
        // 520 = 48 pixels. Multiplying before dividing keeps integer precision.
        g.fillRect(x - half, y - half - 16, boss.size * world.bossShape / boss.maxShape, 7);
        g.setColor(Color.WHITE);
        g.setFont(HUD_FONT);
        String title = boss.name + (boss.phase == 2 ? " - phase 2" : "") + "  " + world.bossShape + "/" + boss.maxShape;
        g.drawString(title, x - g.getFontMetrics().stringWidth(title) / 2, y - half - 22);
    }

    private void drawHud(Graphics2D g) {
        g.setFont(HUD_FONT);
        g.setColor(Color.WHITE);
        g.drawString("Level " + world.level + "   Map depth " + world.mapDepth, 12, 20);
        g.setFont(LOG_FONT);
        g.drawString("WASD/arrows move  Space attack  Tab log tab  F3 dev access", 12, getHeight() - 10);
        // The log box sits above the controls line: (LOG_ROWS + 2) rows of 15 pixels, 150 in all,
        // plus a 40-pixel bottom margin.
        int top = getHeight() - 40 - (LOG_ROWS + 2) * 15;
        g.setColor(new Color(0, 0, 0, 160));
        g.fillRect(8, top, 620, (LOG_ROWS + 2) * 15 + 8);
        CombatLogModel.Tab active = world.combatLog.activeTab(world.devAccess);
        StringBuilder tabs = new StringBuilder();
        for (CombatLogModel.Tab tab : CombatLogModel.Tab.values()) {
            // DEV is left out of the tab strip without dev access; the active tab is shown in
            // brackets.
            if (tab == CombatLogModel.Tab.DEV && !world.devAccess) continue;
            tabs.append(tab == active ? "[" + tab + "] " : " " + tab + "  ");
        }
        g.setColor(new Color(247, 205, 92));
        g.drawString(tabs.toString(), 14, top + 15);
        g.setColor(Color.WHITE);
        // Any tab not matched by these branches falls through to the dev rows.
        if (active == CombatLogModel.Tab.DAMAGE) {
            drawRows(g, "Dealt", world.combatLog.damageDealtRows(), 14, top + 30);
            drawRows(g, "Taken", world.combatLog.damageTakenRows(), 214, top + 30);
        } else if (active == CombatLogModel.Tab.EFFECTS) {
            drawRows(g, "Effects", world.combatLog.effectRows(), 14, top + 30);
        } else if (active == CombatLogModel.Tab.NETWORK) {
            drawRows(g, "Network", world.combatLog.networkRows(), 14, top + 30);
        } else {
            drawRows(g, "Telegraph draws this frame: " + world.telegraphDrawsThisFrame, world.combatLog.devRows(), 14, top + 30);
        }
    }

    private void drawRows(Graphics2D g, String heading, List<String> rows, int x, int y) {
        g.drawString(heading, x, y);
        // Keeps only the last LOG_ROWS entries, or all of them when there are fewer; 11 rows give
        // indices 3 to 10.
        List<String> newest = rows.subList(Math.max(0, rows.size() - LOG_ROWS), rows.size());
        for (int i = 0; i < newest.size(); i++) g.drawString(newest.get(i), x, y + 15 * (i + 1));
    }
}
