/*
 * Wraps one SurpriseData under the key data, defaulting to an empty one.
 */
package com.dradavex.mcpclub.model

data class SurpriseResponse(var data: SurpriseData = SurpriseData())
