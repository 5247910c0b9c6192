package gdip.android.phonecentercommon;

public class NetworkTypes {

	static final int NETWORK_GEN_UNKNOWN = 0;
	static final int NETWORK_GEN_2G = 1;
	static final int NETWORK_GEN_2G_PLUS = 2;
	static final int NETWORK_GEN_3G = 3;
	static final int NETWORK_GEN_3G_PLUS = 4;
	static final int NETWORK_GEN_4G = 5;

	/**
	 * NetworkName, Generation and GenerationId are parallel arrays indexed by the same network
	 * type id, 0 to 15. Any id outside that range throws ArrayIndexOutOfBoundsException.
	 */
	static final String[] NetworkName = {
			/*
			 * 0 NETWORK_TYPE_UNKNOWN Current network is unknown. //ID = 0 1
			 * NETWORK_TYPE_GPRS Current network is GPRS //ID = 1 2
			 * NETWORK_TYPE_EDGE Current network is EDGE //ID = 2 3
			 * NETWORK_TYPE_UMTS Current network is UMTS //ID = 3 4
			 * NETWORK_TYPE_CDMA Current network is CDMA: Either IS95A or IS95B
			 * //ID = 4 5 NETWORK_TYPE_EVDO_0 Current network is EVDO revision 0
			 * //ID = 5 6 NETWORK_TYPE_EVDO_A Current network is EVDO revision A
			 * //ID = 6 7 NETWORK_TYPE_1xRTT Current network is 1xRTT //ID = 7 8
			 * NETWORK_TYPE_HSDPA Current network is HSDPA //ID = 8 9
			 * NETWORK_TYPE_HSUPA Current network is HSUPA //ID = 9 10
			 * NETWORK_TYPE_HSPA Current network is HSPA //ID = 10 11
			 * NETWORK_TYPE_IDEN Current network is iDen //ID = 11 12
			 * NETWORK_TYPE_EVDO_B Current network is EVDO revision B //ID = 12
			 * 13 NETWORK_TYPE_LTE Current network is LTE //ID = 13 14
			 * NETWORK_TYPE_EHRPD Current network is eHRPD //ID = 14 15
			 * NETWORK_TYPE_HSPAP Current network is HSPA+ //ID = 15
			 */
			"Unknown", "GPRS", "EDGE", "UMTS", "CDMA", "EVDO 0", "EVDO A",
			"1xRTT", "HSDPA", "HSUPA", "HSPA", "iDen", "EVDO B", "LTE",
			"eHRPD", "HSPA+" };

	/**
	 * Must stay index-aligned with NetworkName.
	 */
	static final String[] Generation = { "?", "2.5G", "2.5G", "3G",
			"2.5G", "3G", "3G", "2.5G", "3.5G", "3G", "3G", "2G", "3G", "4G",
			"3G", "4G" };

	/**
	 * Numeric form of Generation using the NETWORK_GEN_ constants. For example, id 13 (LTE) gives
	 * 5 (NETWORK_GEN_4G), and "2.5G" entries give 2.
	 */
	static final int[] GenerationId = { 0, 2, 2, 3, 2, 3, 3, 2, 4, 3,
			3, 1, 3, 5, 3, 5 };

	static String networkName(int id) {
		return NetworkName[id];
	}

	static String generation(int id) {
		return Generation[id];
	}

	static int generationId(int id) {
		return GenerationId[id];
	}

}
