// Stand-in for the AMap search SDK (not served by any registry): the answer to a ride route
// search, which the app never makes; only its callback names the type.
package com.amap.api.services.route;

public class RideRouteResult {
}
