/**
 * Stand-in for the sound device, which this machine does not have: each cue the game asks for is
 * printed on standard output instead of played.
 */
final class SoundDevice {
    void play(String cue) {
        System.out.println("sound: " + cue);
    }
}
