/*
 * Reads and tracks the camera's image controls through USB Video Class requests. parseWIndex scans
 * the configuration descriptors for the video control interface and its processing unit, and
 * stores the pair in wIndex, which every later requestEffect call sends. initEffects then fills
 * effectValues with one EffectValue per id in effectIds. It mixes values saved in shared
 * preferences, comma-separated defaults from the camera's config entry and live GET requests, so
 * it should run after parseWIndex and while a camera node exists. Callers read and change entries
 * through getEffectValue and setEffectCurrent, and saveEffect keeps a choice per device.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.SparseArray;

import com.dradalia.camerafi2.MainActivity;
import com.dradalia.camerafi2.R;

import static unnamed.Logger.getMethodName2;
import static unnamed.Logger.logDebug;
import static unnamed.Logger.logDebugFormat;
import static unnamed.Logger.logError;

public class EffectSettings {

    // UVC request codes
    private static final int GET_CUR = 0x81;
    private static final int GET_MIN = 0x82;
    private static final int GET_MAX = 0x83;
    private static final int GET_DEF = 0x87;

    /**
     * Each id is sent as the request's wValue (data[2] in requestEffect) and also keys
     * effectValues and the saved preference. In UVC the high byte of wValue is the control
     * selector.
     */
    public static int brightness = 0x200;
    public static int contrast = 0x300;
    public static int saturation = 0x700;
    public static int sharpness = 0x800;
    public static int gamma = 0x900;
    public static int whiteBalance = 0xa00;
    public static int hue = 0xb00;

    /**
     * The order is binding: initEffects pairs effectIds[i] with the i-th entry of the camera's
     * comma-separated defaults, so reordering breaks that mapping.
     */
    public static int[] effectIds = new int[]{brightness, contrast, saturation, sharpness, gamma, whiteBalance, hue};

    /**
     * The low byte is the interface number and the high byte is the processing unit id, as built
     * by parseWIndex. It stays 0 until a descriptor set is parsed.
     */
    private static int wIndex = 0;
    /**
     * Keyed by effect id and rebuilt by each initEffects call.
     */
    private static SparseArray<EffectValue> effectValues = new SparseArray<>();

    public static int getWIndex() {
        return wIndex;
    }

    public static int parseWIndex(byte[] data) {
        logDebug(getMethodName2());

        // Null or empty input leaves the previous wIndex in place and just returns it.
        if (data != null && data.length > 0) {
            boolean library2UInterface = false;
            int interfaceNum = 0;
            int unitId = 0;

            int start = 0;
            int size = data.length;
            // Walks descriptors laid back to back, each starting with its own length byte.
            for (int i = start; i < size; ) {
                byte bLength = data[i];
                // Stops on a zero length, which would never advance i, or on a length running past
                // the buffer. Because the length is a signed byte, descriptors of 128 bytes or
                // more read as negative and also end the walk.
                if (bLength <= 0 || bLength > size - i) {
                    break;
                }
                byte[] packet = new byte[bLength];
                System.arraycopy(data, i, packet, 0, bLength);
                i += bLength;

                //video control interface descriptor
                if (bLength >= 7 && packet[5] == 0x0e && packet[6] == 0x01) {
                    library2UInterface = true;
                    interfaceNum = packet[2];

                    continue;
                }

                //processing unit descriptor
                if (library2UInterface == true && bLength >= 4 && packet[1] == 0x24 && packet[2] == 0x05) {
                    unitId = packet[3];
                    break;
                }
            }

            // Example: interface 1 with processing unit 2 gives (2 << 8) + 1 = 0x0201. Without a
            // processing unit the high byte stays 0.
            wIndex = (unitId << 8) + interfaceNum;
        }

        logDebugFormat(getMethodName2(), "wIndex:0x%x", wIndex);

        logError(getMethodName2());
        return wIndex;
    }

    public static void initEffects(boolean isFactoryDefault) {
        logDebug(getMethodName2());

        logDebugFormat(getMethodName2(), "init:%s", isFactoryDefault);

        // Stays null on a factory reset; every later read of it is guarded by the same flag.
        String[] sItem = null;
        if (isFactoryDefault == false) {
            // The config entry is matched by device name, id and hash. A non-numeric entry makes
            // the parseInt calls below throw NumberFormatException.
            sItem = CameraConfigLoader.findCamera(AppUtils.cameraInfo.getDeviceName(), AppUtils.cameraInfo.getDeviceId(), AppUtils.cameraInfo.getHashCode()).getEffectDefaults().split(",");
        }

        effectValues.clear();

        // With isFactoryDefault true, all four values of every effect become 0 and no device
        // request is made.
        for (int i = 0; i < effectIds.length; i++) {
            int effect = effectIds[i];

            int cur = 0;
            if (isFactoryDefault == false) {
                cur = EffectSettings.loadEffect(CameraConfigLoader.getAppContext(), effect);
                logDebugFormat(getMethodName2(), "cur:%d", cur);
                // 0xffffff is loadEffect's not-saved marker. The fallback prefers the config
                // defaults when they list exactly one value per effect, and otherwise asks the
                // device for its current value.
                if (cur == 0xffffff) {

                    if (sItem.length == effectIds.length) {
                        cur = Integer.parseInt(sItem[i]);
                    } else {
                        cur = EffectSettings.requestEffect(effect, GET_CUR);
                    }
                }

                logDebugFormat(getMethodName2(), "cur:%d", cur);
            }

            int min = 0;
            // Hue never gets a range query, so its min and max stay 0.
            if (isFactoryDefault == false && effect != hue) {
                min = EffectSettings.requestEffect(effect, GET_MIN);
            }

            int max = 0;
            if (isFactoryDefault == false && effect != hue) {
                max = EffectSettings.requestEffect(effect, GET_MAX);
            }

            int def = 0;
            // The default follows the same rule as an unsaved current value: the config list when
            // it has seven entries, otherwise GET_DEF from the device.
            if (isFactoryDefault == false) {
                if (sItem.length == effectIds.length) {
                    def = Integer.parseInt(sItem[i]);
                } else {
                    def = EffectSettings.requestEffect(effect, GET_DEF);
                }
            }

            EffectValue effectValue = new EffectValue();
            effectValue.setCurrent(cur);
            effectValue.setMin(min);
            effectValue.setMax(max);
            effectValue.setDefault(def);

            logDebugFormat(getMethodName2(), "effect:%d, cur:%d, min:%d, max:%d, def:%d", effect, cur, min, max, def);

            effectValues.put(effect, effectValue);
        }

        logError(getMethodName2());
    }

    private static int requestEffect(int processingUnit, int requestCode) {
        logDebug(getMethodName2());

        // Slots 0 to 3 carry bmRequestType, bRequest, wValue and wIndex. 0xa1 is a class-specific,
        // interface-directed, device-to-host request.
        int[] data = new int[8];
        data[0] = 0xa1;
        data[1] = requestCode;
        data[2] = processingUnit;
        data[3] = getWIndex();

        logDebugFormat(getMethodName2(), "%d %02X %02X %02X %02X %02X %02X %02X %02X", 0, data[0], data[1], data[2], data[3], data[4], data[5], data[6], data[7]);

        // Stays -1 when no camera node is attached, which makes the method return 0.
        int ret = -1;
        if (LiveNodeManager.cameraNode != null) {
            ret = LiveNodeManager.cameraNode.sendControlRequest(data, 4);
        }

        logDebugFormat(getMethodName2(), "%d %02X %02X %02X %02X %02X %02X %02X %02X", 0, data[0], data[1], data[2], data[3], data[4], data[5], data[6], data[7]);
        logDebugFormat(getMethodName2(), "ret:" + ret);

        int value = 0;
        // A failed or empty transfer yields 0, which cannot be told apart from a real zero
        // reading.
        if (ret > 0) {
            // the response value is written back into the first two entries
            value = (data[0] + (data[1] << 8));
            // The two bytes are little-endian, so reply bytes 0xF6, 0xFF give 0xFFF6 = 65526. Only
            // brightness is then read as signed 16 bits, turning that into -10; other controls
            // stay in 0 to 65535.
            if (processingUnit == brightness) {
                value = (short) value;
            }
        }

        logError(getMethodName2());

        return value;
    }

    public static EffectValue getEffectValue(int effect) {
        logDebug(getMethodName2());

        // Null when initEffects has not run or the id is not in effectIds.
        EffectValue effectValue = effectValues.get(effect);

        logError(getMethodName2());
        return effectValue;
    }

    public static void setEffectCurrent(int effect, int cur) {
        logDebug(getMethodName2());

        // Changes only the in-memory entry and throws NullPointerException for an id without one;
        // saveEffect persists separately.
        effectValues.get(effect).setCurrent(cur);

        logError(getMethodName2());
    }

    public static void saveEffect(Context context, int effect, int cur) {
        logDebug(getMethodName2());

        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();

        String sharedEffectKey = "EFFECT";
        String deviceHash = AppUtils.cameraInfo.getHashCode();
        // The key is the device hash, then EFFECT, then the id in decimal; hash abc with
        // brightness gives abcEFFECT512. loadEffect must build the identical key.
        String key = String.format("%s%s%d", deviceHash, sharedEffectKey, effect);
        editor.putInt(key, cur);
        // commit writes synchronously, so the value is stored before this returns.
        editor.commit();
        logDebugFormat(getMethodName2(), "hashCode:%s, effect:%d, value:%d", deviceHash, effect, cur);

        logError(getMethodName2());
    }

    public static int loadEffect(Context context, int effect) {
        logDebug(getMethodName2());

        String effectKey = "EFFECT";
        String deviceHash = AppUtils.cameraInfo.getHashCode();
        String key = String.format("%s%s%d", deviceHash, effectKey, effect);
        // 0xffffff marks a missing value for initEffects, so a stored value equal to it also reads
        // as unsaved.
        int savedCur = PreferenceManager.getDefaultSharedPreferences(context).getInt(key, 0xffffff);
        logDebugFormat(getMethodName2(), "hashCode:%s, effect:%d, savedCur:%d", deviceHash, effect, savedCur);

        logError(getMethodName2());

        return savedCur;
    }

    public static int getEffectStringRes(int effect) {
        // Hue and any unknown id get 0, since no branch names them.
        int res = 0;
        if (effect == brightness) {
            res = R.string.brightness;
        } else if (effect == contrast) {
            res = R.string.contrast;
        } else if (effect == saturation) {
            res = R.string.saturation;
        } else if (effect == sharpness) {
            res = R.string.sharpness;
        } else if (effect == gamma) {
            res = R.string.gamma;
        } else if (effect == whiteBalance) {
            res = R.string.white_balance;
        }

        return res;
    }
}
