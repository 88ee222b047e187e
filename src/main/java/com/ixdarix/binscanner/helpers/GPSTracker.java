package com.ixdarix.binscanner.helpers;

/**
 * Declared as a field type by ScanBinFragment, which takes its fixes from LocationManager itself.
 */
public class GPSTracker {
}
