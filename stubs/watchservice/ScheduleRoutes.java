/* Stand-in for the watch service: the paths of one area (see WatchServer). */
package watchservice;

class ScheduleRoutes {

    static void register(final WatchServer server) {
    }
}
