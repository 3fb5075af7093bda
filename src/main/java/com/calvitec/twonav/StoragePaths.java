/*
 * Gathers the app's file-system locations once, in the constructor. It reads the Context's
 * ApplicationInfo, the primary external storage directory and the per-volume external files
 * directories, and it finds an extra storage volume by parsing /proc/mounts. Every path field
 * starts as an empty string, so a location that cannot be found stays empty rather than null, and
 * the getters just return the stored values. findMountedVolumes filters mount lines by device
 * prefix, file-system type and mount-point root, and the constructor keeps the first result that
 * is an existing directory.
 */
package com.calvitec.twonav;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.ListIterator;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

public class StoragePaths {
    final String externalStorageRoot;
    String apkPath, nativeLibraryPath, dataPath, primaryFilesPath, secondaryFilesPath, externalStoragePath, twoNavDataPath;
    private ArrayList<String> fsTypes;
    private ArrayList<String> ignoredFsTypes;
    private ArrayList<String> mountRoots;
    private ArrayList<String> knownPaths;
    private ArrayList<String> passthroughPaths;

    public StoragePaths(Context context) {
        apkPath = "";
        nativeLibraryPath = "";
        dataPath = "";
        primaryFilesPath = "";
        secondaryFilesPath = "";
        externalStoragePath = "";
        twoNavDataPath = "";
        // Must be set before knownPaths is built, because it is that list's first entry.
        externalStorageRoot = Environment.getExternalStorageDirectory().getPath();
        fsTypes = new ArrayList<>(Arrays.asList("vfat", "exfat", "sdcardfs", "fuse", "ntfs", "fat32", "ext3", "ext4", "esdfs"));
        ignoredFsTypes = new ArrayList<>(Arrays.asList("tmpfs"));
        mountRoots = new ArrayList<>(Arrays.asList("/mnt", "/Removable", "/storage"));
        // Mount points starting with any of these prefixes are skipped, which also excludes the
        // primary external storage and everything below it.
        knownPaths = new ArrayList<>(Arrays.asList(externalStorageRoot,
                "/mnt/secure",
                "/mnt/shell",
                "/mnt/asec",
                "/mnt/nand",
                "/mnt/runtime",
                "/mnt/obb",
                "/mnt/media_rw/extSdCard",
                "/mnt/media_rw/sdcard",
                "/storage/emulated",
                "/var/run/arc"
        ));
        // A mount line is a candidate only if its device name starts with one of these prefixes.
        passthroughPaths = new ArrayList<>(Arrays.asList("/dev/block/vold", "/dev/fuse", "/mnt/media_rw", "passthrough"));

        apkPath = context.getApplicationInfo().sourceDir;
        dataPath = context.getApplicationInfo().dataDir;
        nativeLibraryPath = context.getApplicationInfo().nativeLibraryDir;
        twoNavDataPath = externalStorageRoot + "/TwoNavData";
        String dir = "";
        // findMountedVolumes catches read errors itself, so this catch only sees a failure to
        // close the reader; in that case dir stays empty.
        try {
            // first mounted volume that is an existing directory
            for (String line : findMountedVolumes()) {
                File f = new File(line);
                if (f.isDirectory()) {
                    dir = line;
                    break;
                }
            }
        } catch (IOException e) {
            Log.v("twonav", "Couldn't get external storage directories");
        }
        externalStoragePath = dir;
        // Secondary is resolved before primary; each lookup creates the directory if it is missing
        // and yields an empty string when that volume is absent.
        secondaryFilesPath = getExternalFilesDirPath(context, 1);
        primaryFilesPath = getExternalFilesDirPath(context, 0);
    }

    private String getExternalFilesDirPath(Context context, int index) {
        String path = "";
        File[] files = context.getExternalFilesDirs(null);
        // getExternalFilesDirs can return null entries for volumes that are unavailable, hence the
        // null check; an index past the end also leaves the path empty.
        if ((files.length > index) && (files[index] != null)) {
            files[index].mkdirs();
            path = files[index].getAbsolutePath();
        }
        return path;
    }

    // Scans /proc/mounts for removable storage mount points other than the primary external storage.
    private ArrayList<String> findMountedVolumes() throws IOException {
        ArrayList<String> result = new ArrayList<String>();
        BufferedReader br = null;
        try {
            String line;
            br = new BufferedReader(new FileReader("/proc/mounts"));
            String device = null;
            String mountPoint = null;
            String fsType = null;
            while ((line = br.readLine()) != null) {
                StringTokenizer tokens = new StringTokenizer(line, " ");
                device = tokens.nextToken();
                // /proc/mounts writes a space in a mount point as \040; this turns it back, e.g.
                // /storage/My\040Card becomes /storage/My Card.
                mountPoint = Pattern.compile("\\\\040").matcher(tokens.nextToken()).replaceAll(" ");
                // A line with no type token gives null, which matches neither ignoredFsTypes nor
                // fsTypes.
                fsType = tokens.hasMoreTokens() ? tokens.nextToken() : null;
                boolean isKnownPath = false;
                for (String p : knownPaths)
                    if (mountPoint.startsWith(p)) isKnownPath = true;
                // Drops repeated mount points, tmpfs mounts and anything under a known path before
                // the device checks.
                if (result.contains(mountPoint) || ignoredFsTypes.contains(fsType) || isKnownPath) {
                    continue;
                }
                boolean isPassthrough = false;
                for (String ps : passthroughPaths) {
                    if (device.startsWith(ps)) {
                        isPassthrough = true;
                        break;
                    }
                }
                boolean hasValidRoot = false;
                for (String root : mountRoots)
                    if (mountPoint.startsWith(root)) {
                        hasValidRoot = true;
                        break;
                    }
                // Keeps a line only if its device has a passthrough prefix and either its type is
                // listed or its mount point lies under /mnt, /Removable or /storage; e.g.
                // /dev/fuse mounted at /storage/ABCD-1234 as fuse passes.
                if (!isPassthrough || (!fsTypes.contains(fsType) && !hasValidRoot)) {
                    continue;
                }
                File file = new File(mountPoint);
                String parentPath = file.getParent();
                Log.v("twonav", "LDU: " + parentPath);
                // An earlier result whose path ends with this mount point's parent is removed, so
                // a nested mount replaces the one above it: adding /storage/usb/part1 removes
                // /storage/usb.
                for (ListIterator<String> iter = result.listIterator(); iter.hasNext(); ) {
                    String str = iter.next();
                    if (str.endsWith(parentPath)) {
                        iter.remove();
                    }
                }
                result.add(mountPoint);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (br != null) br.close();
        }
        // Removes an exact match of the primary external storage root from the returned list.
        result.remove(externalStorageRoot);
        return result;
    }

    public String getApkPath() {
        return apkPath;
    }

    public String getDataPath() {
        return dataPath;
    }

    public String getExternalStoragePath() {
        return externalStoragePath;
    }

    public String getSecondaryFilesPath() {
        return secondaryFilesPath;
    }

    public String getPrimaryFilesPath() {
        return primaryFilesPath;
    }

    public String getNativeLibraryPath() {
        return nativeLibraryPath;
    }

    public String getTwoNavDataPath() {
        return twoNavDataPath;
    }
}
