/*
 * The parts taken out of ResponseCallback.kt so that it builds: branches and
 * members that copy library code (no project code constructs them; the libraries hold that
 * code) and dead code that nothing calls. Kept here as they stood in the first commit, out of
 * the build (left-out.txt).
 */

// lines 28-71 of the first commit's ResponseCallback.kt
            0 -> {
                val report = target as LogReport

                try {
                    // getBoolean throws JSONException when "success" is missing or not a boolean.
                    // That is caught and ignored, so nothing is done for the report.
                    if (response.c == null && response.d != null &&
                        response.d.getBoolean("success")
                    ) {
                        h0_2.f(report.a)
                    }
                } catch (e: JSONException) {
                }
            }
            1 -> {
                @Suppress("UNCHECKED_CAST")
                val reports = target as ArrayList<CrashReport>

                try {
                    if (response.c == null && response.d != null &&
                        response.d.getBoolean("success")
                    ) {
                        // The batch is handled all or nothing: one missing or bad "success" skips
                        // every report.
                        for (report in reports) {
                            h0_2.f(report.a)
                        }
                    }
                } catch (e: JSONException) {
                }
            }
            2 -> {
                val dataSource = target as DataSource
                val responseJson = response.d
                if (responseJson != null) {
                    // Missing fields overwrite earlier values with defaults: "" for strings, 0 for
                    // numbers, and null for graph_domain.
                    dataSource.c = responseJson.optString("access_token")
                    dataSource.a = responseJson.optInt("expires_at")
                    dataSource.b = responseJson.optInt("expires_in")
                    dataSource.d = responseJson.optLong("data_access_expiration_time")
                    dataSource.e = responseJson.optString("graph_domain", null)
                }
            }
