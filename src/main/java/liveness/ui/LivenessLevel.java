/*
 * Maps each liveness level to its string key and to the fragment class that shows it, so a caller
 * can pick a screen from a level or from its key.
 */
package liveness.ui;

import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KClass;

import org.jetbrains.annotations.NotNull;

public enum LivenessLevel {
    /**
     * Each class reference is turned into a Kotlin KClass through Reflection, so Kotlin code can
     * use the stored type directly.
     */
    L1("L1", Reflection.getOrCreateKotlinClass(SkipLivenessFragment.class)),
    L2("L2", Reflection.getOrCreateKotlinClass(ImageStepFragment.class)),
    L3("L3", Reflection.getOrCreateKotlinClass(CloseEyesFragment.class)),
    L4("L4", Reflection.getOrCreateKotlinClass(LivenessFragment.class)),
    L5("L5", Reflection.getOrCreateKotlinClass(LivenessFragment2.class));
    
    @NotNull
    public final String key;
    @NotNull
    public final KClass<? extends LivenessBaseFragment> fragmentClass;
    
    LivenessLevel(String key, KClass<? extends LivenessBaseFragment> fragmentClass) {
        this.key = key;
        this.fragmentClass = fragmentClass;
    }
}
