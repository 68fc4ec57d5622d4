/*
 * Maps subscriber classes to the event-handler methods they declare, so that greenrobot EventBus
 * can find those handlers here instead of by reflective scanning for annotations. The static block
 * builds one SimpleSubscriberInfo per subscriber class and stores it through putIndex in a shared
 * map keyed by that class. The map is filled once, at class initialisation, and is only read
 * afterwards, through getSubscriberInfo. EventBus consults this index only when it is added to the
 * bus through its builder. A handler that is missing from the entry for its class is not found
 * through this index.
 */
package com.jaltetix.charts;

import com.jaltetix.charts.events.AirwayInteractionEvent;
import com.jaltetix.charts.events.DayNightModeChangedEvent;
import com.jaltetix.charts.events.FixInteractionEvent;
import com.jaltetix.charts.events.FmsAirportInteractionEvent;
import com.jaltetix.charts.events.MapEvent;
import com.jaltetix.charts.events.NewZoomLevelEvent;
import com.jaltetix.charts.events.charts.ChartListFilterChangeEvent;
import com.jaltetix.charts.events.charts.ChartsWasFilteredEvent;
import com.jaltetix.charts.events.charts.ShowOverlayChartOnMapEvent;
import com.jaltetix.charts.events.map.AirwaySegmentInteractionEvent;
import com.jaltetix.charts.events.map.ControlledAirspaceInteractionEvent;
import com.jaltetix.charts.events.map.FirInteractionEvent;
import com.jaltetix.charts.events.map.HoldingPatternInteractionEvent;
import com.jaltetix.charts.events.map.MapLongClickEvent;
import com.jaltetix.charts.events.map.MapThemeChangedEvent;
import com.jaltetix.charts.events.map.NdbNavaidInteractionEvent;
import com.jaltetix.charts.events.map.OverviewClosedEvent;
import com.jaltetix.charts.events.map.ProcedureClickedEvent;
import com.jaltetix.charts.events.map.ShowOverviewEvent;
import com.jaltetix.charts.events.map.VhfNavaidInteractionEvent;
import com.jaltetix.charts.events.route.AddFixToRouteEvent;
import com.jaltetix.charts.events.route.ApproachesButtonClickedEvent;
import com.jaltetix.charts.events.route.ArrivalsButtonClickedEvent;
import com.jaltetix.charts.events.route.CreateNewFlightEvent;
import com.jaltetix.charts.events.route.DeparturesButtonClickedEvent;
import com.jaltetix.charts.events.route.EditCurrentFlightEvent;
import com.jaltetix.charts.events.route.FlightWasLoadedEvent;
import com.jaltetix.charts.events.route.FlightWasOpenedEvent;
import com.jaltetix.charts.events.route.NewRouteLoadedEvent;
import com.jaltetix.charts.events.route.RouteFailedEvent;
import com.jaltetix.charts.events.map.RouteSegmentInteractionEvent;
import com.jaltetix.charts.events.route.RunwaysButtonClickedEvent;
import com.jaltetix.charts.events.route.ShowEmptyRouteEvent;
import com.jaltetix.charts.events.route.ShowRouteOnMapEvent;
import com.jaltetix.charts.events.route.ShowSimBriefEvent;
import com.jaltetix.charts.events.route.ShowTypeTextDialogFragment;
import com.jaltetix.charts.events.route.UnloadFlightEvent;
import com.jaltetix.charts.events.traffic.TrafficEvent;
import com.jaltetix.charts.events.traffic.TrafficStoppedEvent;
import com.jaltetix.charts.modules.login.AuthSuccessfulEvent;
import com.jaltetix.charts.modules.login.LoginErrorEvent;
import com.jaltetix.charts.modules.main.chartviewer.events.ChartWasAddedToPinboardEvent;
import com.jaltetix.charts.modules.main.chartviewer.events.ChartWasRemovedFromPinboardEvent;
import com.jaltetix.charts.modules.main.chartviewer.events.CloseChartViewerEvent;
import com.jaltetix.charts.modules.main.chartviewer.events.OpenChartListEvent;
import com.jaltetix.charts.modules.main.fragments.flights.ShowFlightMakerEvent;
import com.jaltetix.charts.modules.main.fragments.infofragments.HideInfoFragmentEvent;
import com.jaltetix.charts.modules.main.fragments.routepanel.Events.AddFixToRouteWithIndexEvent;
import com.jaltetix.charts.modules.main.fragments.routepanel.Events.ClearRouteEvent;
import com.jaltetix.charts.modules.main.fragments.routepanel.Events.DeleteRouteItemEvent;
import com.jaltetix.charts.modules.main.fragments.routepanel.Events.InsertDummyFixEvent;
import com.jaltetix.charts.modules.main.fragments.routepanel.Events.InsertFixEvent;
import com.jaltetix.charts.modules.main.fragments.routepanel.Events.InsertRouteItemEvent;
import com.jaltetix.charts.modules.main.fragments.routepanel.Events.MoveFixEvent;
import com.jaltetix.charts.modules.main.fragments.routepanel.Events.RouteItemLongClickedEvent;
import com.jaltetix.charts.modules.main.fragments.routepanel.Events.ShowApproachOnMapEvent;
import com.jaltetix.charts.modules.main.fragments.routepanel.Events.ShowSidOnMapEvent;
import com.jaltetix.charts.modules.main.fragments.routepanel.Events.ShowStarOnMapEvent;
import com.jaltetix.charts.network.interceptors.OIDCErrorEvent;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.meta.SimpleSubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfoIndex;
import org.greenrobot.eventbus.meta.SubscriberMethodInfo;

import se.melsarex.charts.AirportBrowser.Events.ShowAirportChartEvent;
import se.melsarex.charts.Events.RestrictiveAirspaceInteractionEvent;

/**
 * Implements the EventBus lookup contract, one SubscriberInfo per subscriber class. The class is a
 * plain index with no instance state, so every instance reads the same static map.
 */
public class eventBusIndex implements SubscriberInfoIndex {
    /**
     * Keyed by the exact subscriber class object, so a subclass of a listed class gets no entry of
     * its own. A lookup for such a subclass misses unless that subclass is itself listed.
     */
    private static final Map<Class<?>, SubscriberInfo> SUBSCRIBER_INDEX;

    static {
        // Plain HashMap. It is safe to read from several threads here only because every write
        // happens inside this static initialiser, which the JVM completes before any other code
        // can use the class.
        SUBSCRIBER_INDEX = new HashMap<Class<?>, SubscriberInfo>();

        // Both handlers of the login screen use the two-argument constructor, so they get
        // EventBus's default POSTING mode. They run on whatever thread posted the login error or
        // auth success, not necessarily the main thread. Every other entry in this index asks for
        // MAIN. The true flag is the library's check-superclass setting. Each name string must
        // match a declared method on the subscriber class with exactly one parameter of the given
        // event type, because the library resolves it by name at lookup time.
        putIndex(new SimpleSubscriberInfo(com.jaltetix.charts.modules.login.LoginActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onLoginErrorEvent", LoginErrorEvent.class),
            new SubscriberMethodInfo("onAuthSuccessfulEvent", AuthSuccessfulEvent.class),
        }));

        // ShowAirportChartEvent is also listed for the old pinboard, the main activity and the
        // chart viewer below. One post of it reaches each of these four classes that is registered
        // at that moment. ChartsWasFilteredEvent is handled only by this fragment.
        putIndex(new SimpleSubscriberInfo(com.jaltetix.charts.modules.main.chartviewer.fragments.AirportChartListFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onShowAirportChartEvent", ShowAirportChartEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onChartsWasFilteredEvent", ChartsWasFilteredEvent.class, ThreadMode.MAIN),
        }));

        // FlightWasLoadedEvent has two subscribers in this index, this loader fragment and the
        // route panel. Both run on the main thread when the flight-loaded event is posted.
        putIndex(new SimpleSubscriberInfo(com.jaltetix.charts.modules.main.fragments.loader.LoaderFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onFlightWasLoadedEvent", FlightWasLoadedEvent.class, ThreadMode.MAIN),
        }));

        // Day/night mode changes are delivered only to this older pinboard fragment within this
        // index, together with the shared ShowAirportChartEvent handler.
        putIndex(new SimpleSubscriberInfo(com.jaltetix.charts.modules.main.chartviewer.fragments.OldPinboardFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onDayNightModeChangedEvent", DayNightModeChangedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onShowAirportChartEvent", ShowAirportChartEvent.class, ThreadMode.MAIN),
        }));

        // The route panel receives most of the route-editing events: clear, delete, insert, dummy
        // fix, add with index and move. None of these editing events is indexed for any other
        // class. It also shares the flight-loaded, new-route and unload-flight events with other
        // subscribers. MAIN mode lets these handlers touch views directly even when the event is
        // posted from a background thread.
        putIndex(new SimpleSubscriberInfo(com.jaltetix.charts.modules.main.fragments.routepanel.RoutePanelFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onFlightWasLoadedEvent", FlightWasLoadedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onClearRouteEvent", ClearRouteEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onDeleteRouteItemEvent", DeleteRouteItemEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onInsertRouteItemEvent", InsertRouteItemEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onInsertDummyFixEvent", InsertDummyFixEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onAddFixToRouteWithIndexEvent", AddFixToRouteWithIndexEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onMoveFixEvent", MoveFixEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onNewRouteLoadedEvent", NewRouteLoadedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onUnloadFlightEvent", UnloadFlightEvent.class, ThreadMode.MAIN),
        }));

        // UnloadFlightEvent is listed for this fragment, the route panel and the main activity.
        // Unloading a flight therefore reaches all three of them, as long as each is registered.
        putIndex(new SimpleSubscriberInfo(com.jaltetix.charts.modules.main.fragments.pinboard.PinboardFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onUnloadFlightEvent", UnloadFlightEvent.class, ThreadMode.MAIN),
        }));

        // The main activity is the widest subscriber: map interactions, route and procedure
        // display, chart list and viewer control, pinboard changes, traffic, auth errors and
        // flight creation or editing. Handler names here must stay spelled exactly as the activity
        // declares them, including ones whose method name differs from the event name, such as
        // onNewShowRouteOnMapEvent for ShowRouteOnMapEvent. Renaming a handler without updating
        // its string here breaks the lookup for this class. Adding a handler means adding a line
        // to this array.
        putIndex(new SimpleSubscriberInfo(com.jaltetix.charts.modules.main.MainActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onMapThemeChangedEvent", MapThemeChangedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onFlightWasOpenedEvent", FlightWasOpenedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onNewRouteLoadedEvent", NewRouteLoadedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onUnloadFlightEvent", UnloadFlightEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onOpenChartListEvent", OpenChartListEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onShowOverlayChartOnMapEvent", ShowOverlayChartOnMapEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onRunwaysButtonClickedEvent", RunwaysButtonClickedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onDeparturesButtonClickedEvent", DeparturesButtonClickedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onArrivalsButtonClickedEvent", ArrivalsButtonClickedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onApproachesButtonClickedEvent", ApproachesButtonClickedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onShowTypeTextDialogFragment", ShowTypeTextDialogFragment.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onInsertFixEvent", InsertFixEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onAddFixToRouteEvent", AddFixToRouteEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onOIDCErrorEvent", OIDCErrorEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onProcedureClickedEvent", ProcedureClickedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onOverviewClosedEvent", OverviewClosedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onShowOverviewEvent", ShowOverviewEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onNewShowRouteOnMapEvent", ShowRouteOnMapEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onShowAirportChartEvent", ShowAirportChartEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onCloseChartViewerEvent", CloseChartViewerEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onShowSidOnMapEvent", ShowSidOnMapEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onShowApproachOnMapEvent", ShowApproachOnMapEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onShowStarOnMapEvent", ShowStarOnMapEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onChartWasRemovedFromPinboardEvent", ChartWasRemovedFromPinboardEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onChartWasAddedToPinboardEvent", ChartWasAddedToPinboardEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onShowFlightMakerEvent", ShowFlightMakerEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onShowSimBriefEvent", ShowSimBriefEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onRouteItemLongClickedEvent", RouteItemLongClickedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEditCurrentFlightEvent", EditCurrentFlightEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onMapLongClickEvent", MapLongClickEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onHideInfoFragmenrtEvent", HideInfoFragmentEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onMapEvent", MapEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onFmsAirportInteractionEvent", FmsAirportInteractionEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onHoldingPatternInteractionEvent", HoldingPatternInteractionEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onNdbNavaidInteractionEvent", NdbNavaidInteractionEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onVhfNavaidInteractionEvent", VhfNavaidInteractionEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onFixInteractionEvent", FixInteractionEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onControlledAirspaceInteractionEvent", ControlledAirspaceInteractionEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onFirInteractionEvent", FirInteractionEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onRestrictiveAirspaceInteractionEvent", RestrictiveAirspaceInteractionEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onAirwaySegmentInteractionEvent", AirwaySegmentInteractionEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onRouteSegmentInteractionEvent", RouteSegmentInteractionEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onAirwayInteractionEvent", AirwayInteractionEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onShowEmptyRouteEvent", ShowEmptyRouteEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onCreateNewFlightEvent", CreateNewFlightEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onNewZoomLevelEvent", NewZoomLevelEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onRouteFailedEvent", RouteFailedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onTrafficEvent", TrafficEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onTrafficStoppedEvent", TrafficStoppedEvent.class, ThreadMode.MAIN),
        }));

        // The chart viewer shares TrafficEvent, TrafficStoppedEvent and both pinboard add/remove
        // events with the main activity. Each of those posts is delivered to both classes on the
        // main thread.
        putIndex(new SimpleSubscriberInfo(com.jaltetix.charts.modules.main.chartviewer.fragments.ChartViewerFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onShowAirportChartEvent", ShowAirportChartEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onTrafficEvent", TrafficEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onTrafficStoppedEvent", TrafficStoppedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onChartWasRemovedFromPinboardEvent", ChartWasRemovedFromPinboardEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onChartWasAddedToPinboardEvent", ChartWasAddedToPinboardEvent.class, ThreadMode.MAIN),
        }));

        // ChartListFilterChangeEvent is handled only by the search fragment in this index. Its
        // counterpart ChartsWasFilteredEvent goes to the airport chart list instead.
        putIndex(new SimpleSubscriberInfo(com.jaltetix.charts.modules.main.fragments.supersearch.SuperSearchFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onChartListFilterChangeEvent", ChartListFilterChangeEvent.class, ThreadMode.MAIN),
        }));

    }

    /**
     * Keys the entry by the class it describes. If two entries named the same subscriber class,
     * HashMap.put would let the later one replace the earlier, and the first set of handlers would
     * be lost.
     */
    private static void putIndex(SubscriberInfo info) {
        SUBSCRIBER_INDEX.put(info.getSubscriberClass(), info);
    }

    /**
     * Called by EventBus during registration to look up a subscriber class. It answers from the
     * static map without creating objects or using reflection.
     */
    @Override
    public SubscriberInfo getSubscriberInfo(Class<?> subscriberClass) {
        // Exact-class lookup. Superclasses and interfaces of subscriberClass are not searched
        // here.
        SubscriberInfo info = SUBSCRIBER_INDEX.get(subscriberClass);
        // Both branches return the map result unchanged, so a listed class gets its SubscriberInfo
        // and any other class gets null.
        if (info != null) {
            return info;
        } else {
            // A null result tells EventBus this index knows nothing about the class. The library
            // then falls back to reflective scanning for that class, or reports that no subscriber
            // methods were found.
            return null;
        }
    }
}
