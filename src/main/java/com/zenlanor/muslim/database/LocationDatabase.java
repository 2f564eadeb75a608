/*
 * Serves place lookups from a bundled SQLite file of locations. A lazily built singleton makes
 * sure the file exists in the app's files directory and matches an expected checksum, restoring it
 * from a zipped asset otherwise. It then opens the file into a static handle. The two static query
 * methods read that shared handle under the same lock that guards instance creation, map rows into
 * LocationBean objects, and close their cursors in finally blocks. Until getInstance has opened
 * the handle, both queries hit a caught exception and return null.
 */
package com.zenlanor.muslim.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zenlanor.muslim.MuslimApplication;
import com.zenlanor.muslim.pray.LocationBean;
import com.zenlanor.muslim.util.AssetRestorer;
import com.zenlanor.muslim.util.FileMd5;
import com.zenlanor.muslim.util.StorageUtils;
import com.zenlanor.muslim.util.ZipUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

public final class LocationDatabase {
    /**
     * Shared by both query methods. It stays null when unpacking fails, which makes getInstance
     * build a new instance on its next call.
     */
    private static SQLiteDatabase database;
    private static Context context;
    private static LocationDatabase instance;
    /**
     * One monitor covers instance creation and both queries, so no query runs while the
     * constructor is replacing or opening the file.
     */
    private static final Object lock = new Object();

    public static LocationDatabase getInstance() {
        synchronized (lock) {
            // Recreate the instance when the database could not be opened before
            if (instance == null || database == null) {
                instance = new LocationDatabase();
            }
            return instance;
        }
    }

    private LocationDatabase() {
        context = MuslimApplication.getInstance();
        String dbPath = StorageUtils.ensureTrailingSeparator(context.getFilesDir()
                .getAbsolutePath()) + "geography.db";
        File dbFile = new File(dbPath);
        // On first run, or when the file fails its checksum, it is unpacked from assets. If that
        // fails, database stays null, every query below throws and is caught, and the next
        // getInstance tries again.
        if (!dbFile.exists()) {
            if (!prepareDatabase()) {
                return;
            }
        } else {
            // Replace the database file when its checksum does not match
            String md5 = FileMd5.md5(dbFile);
            if (!"7046B5F15BA7E7A180697629853C0316".equalsIgnoreCase(md5)) {
                dbFile.delete();
                if (!prepareDatabase()) {
                    return;
                }
            }
        }
        // Reached only when the file already passed its checksum or was just restored.
        database = SQLiteDatabase.openOrCreateDatabase(dbPath, null);
    }

    /**
     * Copies the zipped asset next to the database and extracts its first entry as geography.db.
     * The copy's own result is not checked, so success is judged only by the extraction.
     */
    private static boolean prepareDatabase() {
        String folderPath = StorageUtils.ensureTrailingSeparator(context.getFilesDir()
                .getAbsolutePath());

        AssetRestorer.restoreAssetFile("geography.zip", folderPath + "geography.zip");

        return ZipUtil.extractFirstEntry(folderPath + "geography.zip",
                folderPath + "geography.db");
    }

    public static List<LocationBean> searchLocations(String query) {
        List<LocationBean> list = new ArrayList<LocationBean>();
        // The text goes in as a parameter. Backslash is the escape character, so a percent sign in
        // it matches itself.
        String additionalCondition = "name like ? ESCAPE '\\' OR country_name like ? ESCAPE '\\' limit 50";
        // Backslashes are doubled before percent signs are escaped, so the backslashes added for
        // percent signs are not doubled again. For example, the query 50% becomes the pattern
        // %50\%%, which matches any name or country name containing the text 50%.
        String pattern = "%" + query.replace("\\", "\\\\").replace("%", "\\%") + "%";

        Cursor cursor = null;
        String[] columns = new String[] {
                "latitude", "longitude", "elevation", "timezone", "name", "region", "country_name",
                "country_code"
        };

        synchronized (lock) {
            try {
                cursor = database.query("locations", columns, additionalCondition,
                        new String[] { pattern, pattern }, null, null, null);
                // An empty result skips the loop and returns an empty list. Null is returned only
                // when the query or a row read throws.
                if ((cursor != null) && (cursor.moveToFirst())) {

                    do {
                        LocationBean bean = new LocationBean();
                        bean.setLatitude(cursor.getDouble(0));
                        bean.setLongitude(cursor.getDouble(1));
                        bean.setAltitude(cursor.getDouble(2));
                        bean.setTimeZone(TimeZone.getTimeZone(cursor.getString(3)));
                        bean.setCountry(cursor.getString(4));
                        bean.setProvince(cursor.getString(6));
                        bean.setCity(cursor.getString(7));
                        // The region column is copied only for rows whose country code is US.
                        if (cursor.getString(7).equalsIgnoreCase("US")) {
                            bean.setDistrict(cursor.getString(5));
                        }

                        list.add(bean);
                    } while (cursor.moveToNext());
                }

            } catch (Exception e) {
                return null;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            return list;
        }

    }

    /**
     * Finds the stored location closest to the given coordinates among those
     * within 0.1 degrees, or null if there is none.
     */
    public static LocationBean findNearestLocation(double latitude, double longitude) {
        LocationBean locationBean = null;
        // Starts at a large sentinel, so the first row compared replaces it unless its distance is
        // at least that large.
        double nearestDistance = Integer.MAX_VALUE;
        int nearestPosition = -1;
        Cursor cursor = null;
        double startCoordRange = 0.1;

        // The order matches the placeholders below: upper bound, then lower bound. For latitude
        // 21.4 the accepted latitudes run from 21.3 to 21.5. The query caps the result at 10 rows
        // and has no ordering, so with more places in the box only ten of them are compared.
        String[] searchRange = new String[] {
                String.valueOf(latitude + startCoordRange),
                String.valueOf(latitude - startCoordRange),
                String.valueOf(longitude + startCoordRange),
                String.valueOf(longitude - startCoordRange)
        };

        String[] columns = new String[] {
                "latitude", "longitude", "elevation", "timezone", "name", "region", "country_name",
                "country_code"
        };

        synchronized (lock) {

            try {
                cursor = database.query("locations", columns,
                        "latitude <= ? AND latitude >= ? AND longitude <= ? AND longitude >= ?",
                        searchRange, null, null, null, "10");

                LocationBean currentLocation = new LocationBean();
                currentLocation.setLatitude(latitude);
                currentLocation.setLongitude(longitude);

                // Each pass reads one row's coordinates and measures its distance to the given
                // point, remembering the cursor position of the smallest. After the last row, the
                // cursor moves back to that position to build the full result. Because the
                // comparison is strict, the earlier row wins a tie.
                cursor.moveToFirst();
                while (true) {
                    if (cursor.isAfterLast()) {
                        // No rows fell inside the box, so the method returns null.
                        if (nearestPosition < 0) {
                            break;
                        }

                        // Only the winning row is fully read. Earlier rows contributed only
                        // latitude and longitude.
                        cursor.moveToPosition(nearestPosition);
                        LocationBean nearestLoc = new LocationBean();
                        nearestLoc.setLatitude(cursor.getDouble(cursor.getColumnIndex("latitude")));
                        nearestLoc.setLongitude(cursor.getDouble(cursor.getColumnIndex("longitude")));
                        nearestLoc.setAltitude(cursor.getDouble(cursor.getColumnIndex("elevation")));
                        nearestLoc.setTimeZone(TimeZone.getTimeZone(cursor.getString(cursor.getColumnIndex("timezone"))));
                        nearestLoc.setCountry(cursor.getString(cursor.getColumnIndex("name")));
                        nearestLoc.setProvince(cursor.getString(cursor.getColumnIndex("country_name")));
                        nearestLoc.setCity(cursor.getString(cursor.getColumnIndex("country_code")));
                        if (cursor.getString(cursor.getColumnIndex("country_code")).equalsIgnoreCase("US")) {
                            nearestLoc.setDistrict(cursor.getString(cursor.getColumnIndex("region")));
                        }

                        locationBean = nearestLoc;
                        break;
                    }

                    LocationBean rowLocation = new LocationBean();
                    rowLocation.setLatitude(cursor.getDouble(0));
                    rowLocation.setLongitude(cursor.getDouble(1));

                    double distance = currentLocation.distanceTo(rowLocation);
                    if (distance < nearestDistance) {
                        nearestPosition = cursor.getPosition();
                        nearestDistance = distance;
                    }

                    cursor.moveToNext();
                }


            } catch (Exception e) {
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            // Any exception, including one from a null handle, leaves the result null.
            return locationBean;
        }

    }

}
