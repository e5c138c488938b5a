/*
 * Startup UI state; MainActivity proceeds once status becomes a StatusState.
 */
package app.main

data class UiState(val isLoading: Boolean = false, val status: StartupStatus? = null)

sealed class StartupStatus

data class StatusState(val message: String) : StartupStatus()

data class ChallengeState(val attempt: Int, val reason: String) : StartupStatus()
