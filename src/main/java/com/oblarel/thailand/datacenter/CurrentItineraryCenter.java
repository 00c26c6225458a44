/*
 * Fronts the user's itinerary plans. Storage goes to a ThailandDatabase created for the
 * application context, and the current plan is stored in preferences as a local plan id. Methods
 * that delete plans reset that id to -1, so getCurrentPlan falls back to the latest plan.
 * updateItineraryPlan with isCurrent is the only place that sets the id.
 */
package com.oblarel.thailand.datacenter;

import android.content.Context;

import com.oblarel.thailand.data.ItineraryPlan;
import com.oblarel.thailand.data.NetUserItinerary;
import com.oblarel.thailand.data.UserDestinationItineraries;
import com.oblarel.thailand.database.ThailandDatabase;
import com.oblarel.thailand.util.PrefUtils;

import java.util.List;

/**
 * The user's itinerary plans and the current one, kept in ThailandDatabase; the current plan's
 * id is kept in the preferences.
 */
public class CurrentItineraryCenter {

    private static CurrentItineraryCenter instance;

    private final Context appContext;
    private final ThailandDatabase database;

    private CurrentItineraryCenter(Context appContext) {
        this.appContext = appContext;
        database = new ThailandDatabase(appContext);
    }

    public static synchronized CurrentItineraryCenter getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        if (instance == null || instance.appContext != appContext) {
            instance = new CurrentItineraryCenter(appContext);
        }
        return instance;
    }

    /** The plan chosen last, else the one created last; null when there is none. */
    public ItineraryPlan getCurrentPlan() {
        // A value of 0 or less skips the lookup. Any null result, whether from no choice or from
        // an id with no plan, falls back to the latest plan.
        long id = PrefUtils.getCurrentPlanId(appContext);
        ItineraryPlan plan = id > 0 ? database.getPlanById(id) : null;
        return plan != null ? plan : database.getLatestPlan();
    }

    /**
     * All plans, newest first, in a new list that the caller may change, each with its stored
     * cities' names. A plan is local unless it came from the server (it has the server's id).
     */
    public List<ItineraryPlan> getItineraryPlans() {
        List<ItineraryPlan> plans = database.getPlans(true);
        for (ItineraryPlan plan : plans) {
            // A server id of 0 or less marks a plan that did not come from the server. City names
            // cost one extra query per plan.
            plan.isLocal = plan.planNetId <= 0;
            plan.cityNames = database.getCityNames(plan.id);
        }
        return plans;
    }

    /** Stores the plan; its id becomes the new local id. */
    public void addItineraryPlan(ItineraryPlan plan) {
        // The caller's object is changed in place, so it can be used afterwards with its stored
        // id.
        plan.id = database.insertPlan(plan);
    }

    public void updateItineraryPlan(boolean isCurrent, long localId) {
        updateItineraryPlan(isCurrent, localId, null);
    }

    /**
     * The plan of localId takes the state, itinerary type and recommended plan of the downloaded
     * plan when one is given; with isCurrent it becomes the current plan.
     */
    public void updateItineraryPlan(boolean isCurrent, long localId, ItineraryPlan plan) {
        if (plan != null) {
            // plan.planId is stored as the recommended plan, plan.id is ignored, and localId
            // selects the row.
            database.updatePlanStateAndType(localId, plan.state, plan.itineraryType, plan.planId);
        }
        if (isCurrent) {
            PrefUtils.setCurrentPlanId(appContext, localId);
        }
    }

    /** Stores the downloaded cities, legs and days under the plan of localId. */
    public void saveItinerary(NetUserItinerary itinerary, long localId) {
        // A plan object that carries only the local id tells saveNetItinerary where the downloaded
        // data belongs.
        ItineraryPlan plan = new ItineraryPlan();
        plan.id = localId;
        database.saveNetItinerary(itinerary, plan);
    }

    public void deleteItineraryPlan(long localId) {
        database.deletePlan(localId);
        // The preference is reset only when the deleted plan was the current one; any other choice
        // stays.
        if (PrefUtils.getCurrentPlanId(appContext) == localId) {
            PrefUtils.setCurrentPlanId(appContext, -1);
        }
    }

    /** The stored days of a plan's city (its local id). */
    public List<UserDestinationItineraries> getUserDestinationItineraries(long cityLocalId) {
        return database.getItinerariesByCity(cityLocalId);
    }

    /** Removes every plan (logout). */
    public void clear() {
        database.deleteAllPlans();
        PrefUtils.setCurrentPlanId(appContext, -1);
    }
}
