/*
 * Stores cluster channel ranges in the app's private SharedPreferences file, keeping each
 * cluster's start and end as two int entries keyed by its id. saveCluster writes both entries,
 * getCluster reads them back and treats a missing or zero value as no cluster, and clearCluster
 * removes them. clearAll, toString and getAllClusters loop over ids 0 to
 * EngelProParams.getMaxClusters() minus one.
 */
package com.lanvatec.am1000.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.lanvatec.am1000.ActivityMain;

import java.util.ArrayList;

public class ClusterStore {

    private final static String SHARED_PREFERENCE_NAME = ActivityMain.class.getSimpleName();

    private final static String CLUSTER_INI = "CLUSTER_INI";
    private final static String CLUSTER_END = "CLUSTER_END";
    private final static String CLUSTER_ID = "CLUSTER_ID";

    private final static String CLUSTER_GAIN = "CLUSTER_OUT";

    private final SharedPreferences mPrefs;

    public ClusterStore(Context context) {
        super();
        mPrefs = context.getSharedPreferences(SHARED_PREFERENCE_NAME,
                Context.MODE_PRIVATE);
    }

    public Cluster getCluster(int clusterId) {
        int start = mPrefs.getInt(getClusterFieldKey(clusterId, CLUSTER_INI), 0);
        int end = mPrefs.getInt(getClusterFieldKey(clusterId, CLUSTER_END), 0);

        // A cluster exists only if both bounds are positive; absent keys read as the default 0, so
        // a stored start of 21 with no end returns null.
        return (start > 0 && end > 0) ? new Cluster(clusterId, start, end) : null;
    }

    /**
     * The keys come from clusterId, not cluster.getId(), so the two can differ; commit writes the
     * change synchronously.
     */
    public void saveCluster(int clusterId, Cluster cluster) {
        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putInt(getClusterFieldKey(clusterId, CLUSTER_INI),
                cluster.getStartValue());
        editor.putInt(getClusterFieldKey(clusterId, CLUSTER_END),
                cluster.getEndValue());
        editor.commit();
    }
    
    public void clearAll() {
        for (int i = 0; i < EngelProParams.getMaxClusters(); i++) {
            clearCluster(i);
        }
    }
    
    @Override
    public String toString() {
        String s = "";
        // Ids run from 0, as in getAllClusters and clearAll.
        for (int i = 0; i < EngelProParams.getMaxClusters(); i++) {
            Cluster cluster = getCluster(i);
            if (cluster != null) {
                s += cluster.getId() + "," + cluster.getStartValue() + "," + cluster.getEndValue() + "\n";
            }
        }
        // Returns null instead of an empty string when no cluster is stored.
        if (s.equals("")) {
            return null;
        } else {
            return s;
        }
    }

    public void clearCluster(int clusterId) {
        SharedPreferences.Editor editor = mPrefs.edit();
        editor.remove(getClusterFieldKey(clusterId, CLUSTER_INI));
        editor.remove(getClusterFieldKey(clusterId, CLUSTER_END));
        editor.commit();
    }

    /**
     * Example: id 3 with CLUSTER_INI gives "3_CLUSTER_INI".
     */
    private String getClusterFieldKey(int clusterId, String fieldName) {
        return clusterId + "_" + fieldName;
    }
    
    /**
     * The list holds one slot per id, null where nothing is stored, so each index equals its
     * cluster id.
     */
    public ArrayList<Cluster> getAllClusters() {
        ArrayList<Cluster> clusters = new ArrayList<Cluster>();
        for (int i = 0; i < EngelProParams.getMaxClusters(); i++) {
            clusters.add(getCluster(i));
        }
        
        return clusters;
    }
}
