package de.ralroren.autohotspot;

/**
 * Compile-time switches and timing constants; the two Bluetooth timings only act together in the
 * receiver's debounce check.
 */
public class AppConfig {

    public static final long DELAYBTEVENTMILLIS			= 6000L;    // delay applied to a Bluetooth event that follows the previous one within a short period of time
    public static final long TIMEDIFFBTEVENTMILLIS		= 5000L;    // time difference between last Bluetooth event and current event in milliseconds that triggers the delay
    public static final boolean DEBUG					= false;
    public static final boolean FREEVERSION			    = false;
    public static final boolean BLUETOOTHDEVICEDUMMYLIST = false;
}
