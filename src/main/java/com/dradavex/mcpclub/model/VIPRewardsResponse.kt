/*
 * Wraps the rewards payload read from the JSON data key.
 */
package com.dradavex.mcpclub.model

data class VIPRewardsResponse(
    var data: VIPRewardsData = VIPRewardsData()
)
