/*
 * The parts taken out of ConfigFile.kt so that it builds: branches and
 * members that copy library code (no project code constructs them; the libraries hold that
 * code) and dead code that nothing calls. Kept here as they stood in the first commit, out of
 * the build (left-out.txt).
 */

// lines 200-237 of the first commit's ConfigFile.kt
    private fun applyPredicates(predicates: JSONArray): List<String>
    {
        val appliedPredicates = mutableListOf<String>()
        val userData = getUserData()
        
        for (i in 0 until predicates.length())
        {
            val predicateData = predicates.getJSONObject(i)
            val predicate = predicateData.optString(PREDICATE, null)
            
            // Skips entries whose predicate is missing or empty.
            if (predicate?.isEmpty() != false)
            {
                continue
            }
            
            try
            {
                val parsed = ParsedPredicate(predicate, 0)
                if (parsed.predicate.apply(userData))
                {
                    applyConfigSegment(predicateData.getJSONObject(VALUES))
                    val name = predicateData.optString(NAME, null)
                    name?.let {
                        appliedPredicates += it
                    }
                }
            }
            catch (e: ParseException)
            {
                AppLogger.logger.error(e)
            }
            
        }
        
        return appliedPredicates
    }
    
