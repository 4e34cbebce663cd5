package timer;

/**
 * Timer helper that the profile screen holds; only its construction is called.
 */
public class TimerHelper {
}
