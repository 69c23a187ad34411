package io.agora.rtm.base.internal;

import java.util.Arrays;
import java.util.List;

public final class BuildConfig {
    public static final boolean FEATURE_ENABLE_VIDEO = false;

    public static final boolean FEATURE_RTM_STANDALONE = true;

    public  static  final List<String> so_list= Arrays.asList(new String[]{"aosl"});
    /**
     * This class should not be instantiated.
     */
    private BuildConfig() {
        throw new IllegalStateException("Utility class");
    }
}
