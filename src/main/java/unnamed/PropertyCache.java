/*
 * Keeps four per-key maps of booleans, floats and ints, guarded by synchronizing on each map. The
 * get methods that take a value store it and return the value stored before, or a fixed default
 * when the key was new. So the first getFlag(k, true) returns false and the next returns true. The
 * context arguments are not used.
 */
package unnamed;

import java.util.HashMap;

public final class PropertyCache
{
	public HashMap<Object, Boolean> flagMap;
	public HashMap<Object, Boolean> altFlagMap;
	public HashMap<Object, Float> floatMap;
	public HashMap<Object, Integer> intMap;
	private PropertyCache parentCache;

	public PropertyCache() {
		flagMap = new HashMap<Object, Boolean>();
		altFlagMap = new HashMap<Object, Boolean>();
		floatMap = new HashMap<Object, Float>();
		intMap = new HashMap<Object, Integer>();
	}
	
	public final boolean getFlag(Object key, boolean val1, Object ctx) {
		// Stores the new flag and answers with the previous one.
		Boolean prop = (Boolean)swapEntry(key, Boolean.valueOf(val1), flagMap);
		if (prop != null) return prop.booleanValue();
		return false;
	}

	public final boolean getAltFlag(Object key, boolean val2, Object ctx) {
		Boolean prop = (Boolean)swapEntry(key, Boolean.valueOf(val2), altFlagMap);
		if (prop != null) return prop.booleanValue();
		return false;
	}
	
	public final float getFloat(Object key, float val3, Object ctx) {
		Float prop = (Float)swapEntry(key, Float.valueOf(val3), floatMap);
		if (prop != null) return prop.floatValue();
		// Default returned when the key had no earlier float value.
		return 0.6666667F;
	}
	
	public final float getIntAsFloat(Object key, int val4, Object ctx) {
		Integer prop = (Integer)swapEntry(key, Integer.valueOf(val4), intMap);
		// The previous int is widened to float; -15.0F is returned when the key had no earlier
		// value.
		if (prop != null) return prop.intValue();
		return -15.0F;
	}

	public final boolean isFlagSet(Object key, Object context) {
		// Reads the flag map without storing anything, unlike getFlag.
		Boolean prop = (Boolean)getEntry(key, flagMap);
		if (prop != null) return prop.booleanValue();
		return false;
	}

	public final float getFloatValue(Object key, Object context) {
		Float prop = (Float)getEntry(key, floatMap);
		if (prop != null) return prop.floatValue();
		return 0.6666667F;
	}

	@SuppressWarnings("unused")
	private void removeEntries(Object key, Object context) {
		removeEntry(key, flagMap);
		removeEntry(key, floatMap);
	}

	// stores the new value and returns the previous one
	public static Object swapEntry(Object key, Object val, HashMap map) {
		// Get and put run under the same lock, so two callers cannot both see the same previous
		// value.
		synchronized (map) {
			Object old = map.get(key);
			map.put(key, val);
			return old;
		}
	}

	private static Object getEntry(Object key, HashMap map) {
		synchronized (map) {
			return map.get(key);
		}
	}

	private static void removeEntry(Object key, HashMap map) {
		synchronized (map) {
			map.remove(key);
		}
	}
}
