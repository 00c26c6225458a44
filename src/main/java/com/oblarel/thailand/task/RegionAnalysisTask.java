/*
 * Parses region JSON in an AsyncTask. doInBackground passes the strings to parseRegions off the
 * main thread, and onPostExecute hands the list to deliverRegions on the main thread. Both methods
 * are protected so that subclasses can replace them.
 */
package com.oblarel.thailand.task;

import android.os.AsyncTask;

import com.oblarel.thailand.data.region.UserRegion;

import java.util.ArrayList;
import java.util.List;

public class RegionAnalysisTask extends AsyncTask<String, List<UserRegion>, List<UserRegion>> {

    /**
     * The last list built by parseRegions.
     */
    private List<UserRegion> regions;

    public RegionAnalysisTask() {
        super();
    }

    @Override
    protected List<UserRegion> doInBackground(String... regionsJson) {
        return parseRegions(regionsJson);
    }

    @Override
    protected void onPostExecute(List<UserRegion> regions) {
        deliverRegions(regions);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    // 当前只返回一个新的空列表
    protected List<UserRegion> parseRegions(String[] regionsJson) {

        regions = new ArrayList<UserRegion>();

        return regions;
    }

    protected void deliverRegions(List<UserRegion> regions) {
        // The default onPostExecute of AsyncTask has an empty body.
        super.onPostExecute(regions);
    }
}
