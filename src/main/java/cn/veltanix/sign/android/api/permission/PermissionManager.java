package cn.veltanix.sign.android.api.permission;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import java.util.ArrayList;

/**
 * Checks the permissions the library needs (the log file on external storage) and converts board
 * pixels for sign rules. One instance is shared until it is released.
 */
public class PermissionManager {
	private static final String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
	private static PermissionManager instance;
	private final ArrayList<String> missingPermissions = new ArrayList<String>();
	private Context context;

	private PermissionManager(Context context) {
		this.context = context;
	}

	/**
	 * Later calls swap in the context they pass only when it is non-null.
	 */
	public static synchronized PermissionManager getInstance(Context context) {
		if (instance == null) {
			instance = new PermissionManager(context);
		} else {
			instance.setContext(context);
		}
		return instance;
	}

	/**
	 * Checks the permissions again; getMissingPermissions then lists the denied ones.
	 */
	public void refresh() {
		// Cleared first, so a permission granted since the last check drops off the list.
		missingPermissions.clear();
		for (String permission : PERMISSIONS) {
			if (context.checkCallingOrSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
				missingPermissions.add(permission);
			}
		}
	}

	/**
	 * Returns the live list, which the next refresh rewrites.
	 */
	public ArrayList<String> getMissingPermissions() {
		return missingPermissions;
	}

	public void setContext(Context context) {
		if (context != null) {
			this.context = context;
		}
	}

	/**
	 * The next getInstance builds a new manager; holders of this one may still use it.
	 */
	public void release() {
		// Locks the class, the same monitor the static synchronized getInstance uses.
		synchronized (PermissionManager.class) {
			instance = null;
		}
	}

	/**
	 * Pixels to density-independent units.
	 */
	public float scale(float pixels) {
		// E.g. 300 pixels at density 2.0 give 150.
		return pixels / context.getResources().getDisplayMetrics().density;
	}
}
