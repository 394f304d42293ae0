/*
 * Stand-in for io.rong.imkit.RongExtensionManager of the RongCloud IM SDK (IMKit 2.x), which no
 * registry serves. The list of registered extension modules, as global/RongAppContext reads and
 * changes it.
 */
package io.rong.imkit;

import java.util.ArrayList;
import java.util.List;

public class RongExtensionManager {
    private static RongExtensionManager sInstance;

    private final List<IExtensionModule> mModules = new ArrayList<>();

    public static synchronized RongExtensionManager getInstance() {
        if (sInstance == null) {
            sInstance = new RongExtensionManager();
        }
        return sInstance;
    }

    /** A copy of the registered modules, in registration order. */
    public List<IExtensionModule> getExtensionModules() {
        return new ArrayList<>(mModules);
    }

    public void registerExtensionModule(IExtensionModule module) {
        if (module != null && !mModules.contains(module)) {
            mModules.add(module);
        }
    }

    public void unregisterExtensionModule(IExtensionModule module) {
        mModules.remove(module);
    }
}
