package gdip.android.phonecentercommon;

import android.content.Context;
import android.util.Log;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Date;

/**
 * Class which holds the statics information for the PhoneCenter application
 */
public class StatInfo implements Serializable {
    /**
     * Version ID for this class setup
     */
    private static final long serialVersionUID = 1740471387334526954L;
    /**
     * Index in the 2D stats array containing the number of samples collected
     * for the row
     */
    public final static int DATA_POINTS = 0;
    /**
     * Index in the 2D stats array containing the maximum value for the row
     */
    public final static int SIG_MAX = 1;
    /**
     * Index in the 2D stats array containing the minimum value for the row
     */
    public final static int SIG_MIN = 2;
    /**
     * Index in the 2D stats array containing the sum of all collected samples
     * for the row (the average for the row can be found by dividing this by the
     * data points)
     */
    public final static int SIG_SUM = 3;
    /**
     * Name for this class
     */
    private final transient String LOC = getClass().getSimpleName();
    /**
     * Maximum signal strength reported
     */
    protected int max;
    /**
     * Minimum signal strength reported
     */
    protected int min;
    /**
     * EVDO signal strength
     */
    protected transient int evdo_dBm = 0;
    /**
     * CDMA signal strength
     */
    protected transient int cdma_dBm = 0;
    /**
     * GSM signal strength (in asu)
     */
    protected transient int gsm_asu = 0;
    /**
     * Holds the EVDO ECIO error value
     */
    protected transient int evdo_ecio = 0;
    /**
     * Holds the CDMA ECIO error value
     */
    protected transient int cdma_ecio = 0;
    /**
     * Holds the EVDO SNR error value
     */
    protected transient int evdo_snr = 0;
    /**
     * Holds the GSM BER error value
     */
    protected transient int gsm_ber = 0;
    /**
     * Array which will contain our statics info for the network. This is a 2D
     * array in the form: stats[TYPE][x] where x can be any of the following:
     * <br />
     * <b>stats[TYPE][0] :</b> number of data points recorded for the network
     * type <b>stats[TYPE][1] :</b> max signal strength for that network type
     * <b>stats[TYPE][2] :</b> min signal strength for that network type
     * <b>stats[TYPE][3] :</b> running sum of all samples collected for that
     * network type. (sum / number of samples gives the average)<br />
     * Where as: <b> stats[0][x] </b> : Unknown network type <b> stats[1][x] </b>
     * : GPRS network type <b> ... </b> <b> stats[15][x] </b> : HSPA+ network
     * type <br />
     * <br />
     * For a list of definitions for each the 16 fields in the first dimension,
     * see the networkTypes array which contains the valid network types
     */
    protected int[][] stats = new int[16][4];
    /**
     * Array which contains string representations of all valid network types
     * that can displayed by the application
     */
    protected final String[] networkTypes = { "Unknown", "GPRS, 2.5G",
	    "EDGE, 2.5G", "UMTS, 3G", "CDMA, 2.5G", "EVDO 0, 3G", "EVDO A, 3G",
	    "1xRTT, 2.5G", "HSDPA, 3.5G", "HSUPA, 3G", "HSPA, 3G", "iDen, 2G",
	    "EVDO B, 3G", "LTE, 4G", "eHRPD, 3G", "HSPA+, 4G" };
    /**
     * Bandwidth counter that contains the initial network bytes
     */
    protected long initialBytes;
    /**
     * Holds the last day that network statistics were reset
     */
    protected Date statsSince;
    /**
     * Holds the current file output version
     */
    protected final int fileVersion = 2;
    /**
     * Bandwidth counter that contains a long counter of the bytes used on the
     * network
     */
    protected long longByteCounter;
    /**
     * Holds the time since the longByteCounter has been kept
     */
    protected Date counterSince;
    /**
     * Set only by the constructor. It is serialized with the object, but initialize() does not
     * copy it, so loading a file never changes it.
     */
    protected boolean reset;

    /**
     * Default Constructor for this class
     */
    public StatInfo() {
	// Initialize initial interface bytes to 0
	initialBytes = 0;
	// Initialize last day reset to today
	statsSince = new Date();
	// Initialize long byte counter to 0
	longByteCounter = 0;
	// Initialize the time kept since to today
	counterSince = new Date();
	reset = true;
    }

    /**
     * Function which attempts to read the data in a file into a StatInfo class
     * 
     * @param context
     *            where to read the file from
     * @param statFileName
     *            the name of the file to read the statics from
     * @return Returns true if the read was successful, false otherwise
     */
    protected boolean readFileStats(Context context, String statFileName) {
	// Stays true only if opening, deserializing and copying all succeed. A missing file, a
	// different class or serialVersionUID, or a null object all end in the catch and return false.
	boolean success = true;
	// The file stream is closed on every path, also when reading or the cast throws.
	try (FileInputStream fis = context.openFileInput(statFileName)) {
	    ObjectInputStream is = new ObjectInputStream(fis);
	    // If the file holds another type, this cast throws ClassCastException, which the catch
	    // also turns into false.
	    StatInfo temp = (StatInfo) is.readObject();
	    is.close();
	    // Copy the read data into this instance
	    initialize(temp);
	} catch (Exception e) {
	    // Stats reading from file failed
	    success = false;
	    if (PhoneCenterService.isDebug)
		Log.i("PhoneCenter", LOC + ": " + "readFileStats() Exception: "
			+ e.getMessage());
	}
	// Return success status
	return success;
    }

    /**
     * Function which stores the current StatInfo class data to a file
     * 
     * @param context
     *            where to store the file
     * @param statFileName
     *            the name of the file to store the statics to
     */
    protected void writeStatisticsFile(Context context, String statFileName) {
	// MODE_PRIVATE replaces any existing file rather than appending, so each write holds only
	// the latest snapshot. The file stream is closed on every path, also when writing fails.
	try (FileOutputStream fos = context.openFileOutput(statFileName,
		Context.MODE_PRIVATE)) {
	    // Write our stats to file
	    ObjectOutputStream os = new ObjectOutputStream(fos);
	    // Transient fields (the current signal and error readings, LOC) are not written and read
	    // back as zero or null.
	    os.writeObject(this);
	    os.close();
	    if (PhoneCenterService.isDebug)
		Log.i("PhoneCenter", "Statistics File Written Successfully");
	} catch (Exception e) {
	    // Failures are only logged, and only in debug builds; the caller gets no signal that the
	    // file was not saved.
	    if (PhoneCenterService.isDebug)
		Log.i("PhoneCenter", LOC + ": "
			+ "writeStatisticsFile() Catch!: " + e.toString());
	}
    }

    /**
     * Function which initializes all the data this class holds from another
     * instance. Will not initialize the transient data.
     * 
     * @param stats
     *            is the StatInfo to copy
     * @throws NullPointerException
     *             will occur if the stats is null
     */
    private void initialize(StatInfo stats) throws NullPointerException {
	// readObject() returns null when null was written. Throwing here sends that case to the
	// caller's catch, so the read reports failure.
	if (stats == null)
	    throw new NullPointerException();
	// Only max, min, stats and the counters and dates are copied; reset and the transient readings
	// keep this instance's values. Fields are assigned in order, so a null date in the source
	// throws after max, min, stats and initialBytes have already been replaced.
	max = stats.max;
	min = stats.min;
	// Clone the outer dimension of our stats 2D array
	this.stats = stats.stats.clone();
	initialBytes = stats.initialBytes;
	// Dates need an actual new instance to be created
	statsSince = (Date) stats.statsSince.clone();
	longByteCounter = stats.longByteCounter;
	// Clone the date since
	counterSince = (Date) stats.counterSince.clone();
    }

    /**
     * Function which resets all application data back to "unknown" initial
     * state
     */
    protected void resetAllData() {
	// Reset network statistics for this application
	resetNetworkStats();
	// Reset data usage for this application to unknown
	resetDataUsage();
    }

    /**
     * Function which resets all network statistics to their initial state
     */
    protected void resetNetworkStats() {
	max = 0;
	min = 0;
	// Zeroes the existing rows in place, so the 16x4 shape is kept.
	for (int i = 0; i < stats.length; i++) {
	    for (int x = 0; x < stats[i].length; x++) {
		stats[i][x] = 0;
	    }
	}
	// Restarts only the network statistics window; counterSince is left alone.
	statsSince = new Date();
    }

    /**
     * Function which resets all data usage counters for this application's
     * network device
     */
    protected void resetDataUsage() {
	// Restarts only the byte counters and their date; statsSince is untouched, so the two periods
	// run independently.
	initialBytes = 0;
	longByteCounter = 0;
	counterSince = new Date();
    }
}
