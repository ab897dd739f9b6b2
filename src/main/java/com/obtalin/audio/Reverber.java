/*
 * Wraps a native reverb processor. It also holds the reverb setting currently chosen for
 * recording, which is loaded lazily from the MMKV key RECORD_REVER_CURRENT. The instance methods
 * forward to the native context and return 0, or do nothing, once close has zeroed it. Preset and
 * option constants name indices: presets 0 to 6 and options 0 to 20.
 */
package com.obtalin.audio;

import android.text.TextUtils;

import com.getkeepsafe.relinker.ReLinker;
import com.obtalin.AppApplication;
import com.obtalin.Configure;
import com.obtalin.R;
import com.obtalin.model.ReverberSettingInfo;
import com.obtalin.util.ResUtils;
import com.tencent.mmkv.MMKV;

import org.json.JSONObject;

public class Reverber {
    static {
        String audioLibName = "auraj";
        ReLinker.loadLibrary(AppApplication.getAvalibleContext(), audioLibName);
    }

    private static final String TAG = "Reverber";

    /**
     * The constructor always passes REVERBER_SIMPLE_TANK, whatever the caller wants; REVERBER_SOX
     * is not chosen anywhere in this class.
     */
    public static final int REVERBER_SOX = 0;
    public static final int REVERBER_SIMPLE_TANK = 1;

    // PRESETS
    public static final int PRESET_NONE = -1;
    /**
     * PRESET_DEFAULT aliases STUDIO at 0, and PRESET_END is the inclusive last id, 6, so a range
     * runs from PRESET_BEGIN to PRESET_END inclusive.
     */
    public static final int PRESET_BEGIN = 0;
    public static final int PRESET_STUDIO = 0;
    public static final int PRESET_KARAOKE = 1;
    public static final int PRESET_CONCERT = 2;
    public static final int PRESET_THEATER = 3;
    public static final int PRESET_DEFAULT = PRESET_STUDIO;
    public static final int PRESET_CUSTOM1 = 4;
    public static final int PRESET_CUSTOM2 = 5;
    public static final int PRESET_CUSTOM3 = 6;
    public static final int PRESET_END = PRESET_CUSTOM3;

    // REVERB OPTIONS
    public static final int PRESET_OPTION_MIN = 0;
    public static final int PRESET_OPTION_WIDTH = 1;
    public static final int PRESET_OPTION_DRY = 2;
    public static final int PRESET_OPTION_WET = 3;
    public static final int PRESET_OPTION_PREDELAY = 4;
    public static final int PRESET_OPTION_RT60 = 5;

    // DELAY NETWORK OPTIONS
    public static final int PRESET_OPTION_IDIFFUSION1 = 6;
    public static final int PRESET_OPTION_IDIFFUSION2 = 7;
    public static final int PRESET_OPTION_DIFFUSION1 = 8;
    public static final int PRESET_OPTION_DIFFUSION2 = 9;
    public static final int PRESET_OPTION_INPUTDAMP = 10;
    public static final int PRESET_OPTION_DAMP = 11;

    // EXTRA OPTIONS
    public static final int PRESET_OPTION_OUTPUTDAMP = 12;
    public static final int PRESET_OPTION_SPIN = 13;
    public static final int PRESET_OPTION_SPINDIFF = 14;
    public static final int PRESET_OPTION_SPINLIMIT = 15;
    public static final int PRESET_OPTION_WANDER = 16;
    public static final int PRESET_OPTION_DCCUTFREQ = 17;
    public static final int PRESET_OPTION_MNOISE1 = 18;
    public static final int PRESET_OPTION_MNOISE2 = 19;
    /**
     * MAX and SIZEFACTOR share index 20, and TOTAL is 21. The preset arrays hold 20 values, which
     * cover indices 0 to 19 only, so they never set the size factor.
     */
    public static final int PRESET_OPTION_MAX = 20;
    public static final int PRESET_OPTION_SIZEFACTOR = PRESET_OPTION_MAX;
    public static final int PRESET_OPTION_TOTAL = 21;

    private long context_;
    /**
     * Rows follow preset id order: row 0 is studio and row 6 is custom 3. The theater row is all
     * zeros, and the three custom rows repeat the concert values.
     */
    private static final float[][] PRESET_OPTIONS = {
            // STUDIO
            { 1.0f, 1.0f, 0.0f, -17.0f, -15.0f, 1.5f, 0.75f, 0.625f, 0.2f, 0.1f,       20000, 4000,  20000, 0.72f, 0.11f, 10.0f, 0.4f, 4, 0.05f, 0.03f },
            // KARAOKE
            { 1.0f, 1.0f, 0.0f, -15.0f, -15.0f, 2.0f, 0.75f, 0.625f, 0.2f, 0.1f,       20000, 5000,  20000, 0.72f, 0.11f, 10.0f, 0.4f, 4, 0.05f, 0.03f },
            // CONCERT
            { 1.0f, 1.0f, 0.0f, -19.0f, -11.0f, 0.99f, 0.75f, 0.625f, 0.21f, 0.1f,     20000, 5000,  20000, 0.72f, 0.11f, 10.0f, 0.4f, 4, 0.05f, 0.03f },
            // THEATER
            { 0f,    0f,   0f,  0f,   0f,    0f,    0f,    0f,     0f,   0f,           0f,   0f,     0f,    0f,   0f,   0f,    0f,  0f,  0f,    0f },
            // Custom 1
            { 1.0f, 1.0f, 0.0f, -19.0f, -11.0f, 0.99f, 0.75f, 0.625f, 0.21f, 0.1f,     20000, 5000,  20000, 0.72f, 0.11f, 10.0f, 0.4f, 4, 0.05f, 0.03f },
            // Custom 2
            { 1.0f, 1.0f, 0.0f, -19.0f, -11.0f, 0.99f, 0.75f, 0.625f, 0.21f, 0.1f,     20000, 5000,  20000, 0.72f, 0.11f, 10.0f, 0.4f, 4, 0.05f, 0.03f },
            // Custom 3
            { 1.0f, 1.0f, 0.0f, -19.0f, -11.0f, 0.99f, 0.75f, 0.625f, 0.21f, 0.1f,     20000, 5000,  20000, 0.72f, 0.11f, 10.0f, 0.4f, 4, 0.05f, 0.03f },
    };

    /**
     * Twenty zeros, the same values as the theater row.
     */
    public static final float PRESET_OPTIONS_ORIGIN[] = {
            0f,    0f,   0f,  0f,   0f,    0f,    0f,    0f,     0f,   0f,           0f,   0f,     0f,    0f,   0f,   0f,    0f,  0f,  0f,    0f,
    };

    public static final float PRESET_OPTIONS_CONCERT[] = {
            1.0f, 1.0f, 0.0f, -19.0f, -11.0f, 0.99f, 0.75f, 0.625f, 0.21f, 0.1f,     20000, 5000,  20000, 0.72f, 0.11f, 10.0f, 0.4f, 4, 0.05f, 0.03f
    };

    public static final float PRESET_OPTIONS_STUDIO[] = {
            1.0f, 1.0f, 0.0f, -17.0f, -15.0f, 1.5f, 0.75f, 0.625f, 0.2f, 0.1f,       20000, 4000,  20000, 0.72f, 0.11f, 10.0f, 0.4f, 4, 0.05f, 0.03f
    };

    public static final float PRESET_OPTIONS_KARAOKE[] = {
            1.0f, 1.0f, 0.0f, -15.0f, -15.0f, 2.0f, 0.75f, 0.625f, 0.2f, 0.1f,       20000, 5000,  20000, 0.72f, 0.11f, 10.0f, 0.4f, 4, 0.05f, 0.03f
    };

    /**
     * Same values as PRESET_OPTIONS_CONCERT, kept as the starting point for the first custom slot.
     */
    public static final float Custom1PresetOption_DEFAULT[] = { 1.0f, 1.0f, 0.0f, -19.0f, -11.0f, 0.99f, 0.75f, 0.625f, 0.21f, 0.1f,     20000, 5000,  20000, 0.72f, 0.11f, 10.0f, 0.4f, 4, 0.05f, 0.03f };

    // current reverb setting, loaded from the stored JSON on first access
    private static ReverberSettingInfo mCurrentSettingInfo;
    /**
     * Reads from storage only while the cache is null. After that it returns the cached object, or
     * whatever setCurrentSetting stored, without reading again.
     */
    public static ReverberSettingInfo getCurrentSettingInfo() {
        if(mCurrentSettingInfo == null) {
            MMKV configPres = Configure.getInstance().prefs;
            // A missing key yields null, and TextUtils.isEmpty treats null and "" alike, so both
            // fall through to the studio fallback.
            String settingJson = configPres.getString("RECORD_REVER_CURRENT", null);
            ReverberSettingInfo currentSettingInfo = null;
            if (!TextUtils.isEmpty(settingJson)) {
                try {
                    currentSettingInfo = ReverberSettingInfo.fromJson(new JSONObject(settingJson));
                } catch (Exception ex) {
                    // A JSON parse failure is printed and swallowed, so corrupted stored data also
                    // ends in the studio fallback instead of an exception.
                    ex.printStackTrace();
                }
            }
            if(currentSettingInfo == null) {
                currentSettingInfo = new ReverberSettingInfo();
                currentSettingInfo.durationMs = 3L;
                // Assigns the shared PRESET_OPTIONS_STUDIO array itself, not a copy, so writing
                // into these options changes that constant's contents.
                currentSettingInfo.options = PRESET_OPTIONS_STUDIO;
                currentSettingInfo.title = ResUtils.getString(R.string.record_reverb_studio);
                currentSettingInfo.type = R.drawable.reverb_rec;
            }
            mCurrentSettingInfo = currentSettingInfo;
        }
        return mCurrentSettingInfo;
    }

    /**
     * Replaces only the in-memory cache. Nothing here writes to MMKV, so the stored JSON keeps its
     * earlier value.
     */
    public static void setCurrentSetting(ReverberSettingInfo currentSettingInfo) {
        mCurrentSettingInfo = currentSettingInfo;
    }

    public Reverber(int channels, int type)
    {
        context_ = createWithType(channels,type, REVERBER_SIMPLE_TANK);
    }

    public void close()
    {
        if(context_ != 0) {
            close(context_);
            context_ = 0;
        }
    }

    public float getOption(int option) {
        if(context_ == 0) {
            return 0;
        }
        return getOption(context_,option);
    }

    public int process(float[] in,float[] out,int numberOfSamples) {
        if(context_ == 0) {
            return 0;
        }
        return process(context_,in,out,numberOfSamples);
    }

    public int reset() {
        if(context_ == 0) {
            return 0;
        }
        return reset(context_);
    }

    public int resetOptions() {
        if(context_ == 0) {
            return 0;
        }
        return resetOptions(context_);
    }

    public int setOption(int option, float value) {
        if(context_ == 0) {
            return 0;
        }
        return setOption(context_,option,value);
    }

    /**
     * Writes value[i] to option index i, so the array must follow PRESET_OPTION_* order. A
     * 20-value preset sets options 0 to 19. resetOptions runs once, after every option is written.
     */
    public void setOptions(float[] value) {
        if(context_ == 0 || value == null) {
            return;
        }
        for(int i = 0; i < value.length; ++i) {
            setOption(context_,i,value[i]);
        }

        resetOptions(context_);
    }

    /**
     * The id goes straight to native code; no range check against PRESET_BEGIN..PRESET_END is made
     * here.
     */
    public int setPresetOptions(int presetId) {
        if(context_ == 0) {
            return 0;
        }

        return setPresetOptions(context_,presetId);
    }

    private native long create(int chnnels,int type);
    private native int close(long context);
    private native int reset(long context);
    private native float getOption(long context,int option);
    private native int setOption(long context,int option ,float value);
    private native int process(long context,float[] input,float[] output,int numberOfSamples);
    private native int resetOptions(long context);
    private native int setPresetOptions(long context, int id);
    private native long createWithType(int channels,int type,int ReverbType);
}
