/*
 * Keeps three per-player in-memory maps keyed by UUID: an open listing session that expires five
 * minutes after its start time, a cooldown stored as an absolute expiry time, and a list of
 * listing times used as a sliding one-hour window. Expired sessions and old timestamps are dropped
 * lazily, only when a getter reads them.
 */
package com.syritec.manager;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class ListingSessionManager {

    private final ConcurrentHashMap<UUID, ListingSession> activeSessions = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<UUID, Long> cooldowns = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<UUID, List<Long>> hourlyListingTimestamps = new ConcurrentHashMap<>();

    public void startSession(UUID playerUuid, ListingSession session) {
        activeSessions.put(playerUuid, session);
    }

    public ListingSession getSession(UUID playerUuid) {
        ListingSession session = activeSessions.get(playerUuid);
        // 300_000 ms is five minutes; an expired session is removed here, so hasSession also
        // evicts it.
        if (session != null && System.currentTimeMillis() - session.getStartTime() > 300_000) {
            activeSessions.remove(playerUuid);
            return null;
        }
        return session;
    }

    public void endSession(UUID playerUuid) {
        activeSessions.remove(playerUuid);
    }

    public boolean hasSession(UUID playerUuid) {
        return getSession(playerUuid) != null;
    }

    public void setCooldown(UUID playerUuid, long cooldownSeconds) {
        // Stores the absolute expiry, e.g. 30 seconds set at time T is kept as T + 30000.
        cooldowns.put(playerUuid, System.currentTimeMillis() + cooldownSeconds * 1000);
    }

    public long getCooldownRemaining(UUID playerUuid) {
        Long expireTime = cooldowns.get(playerUuid);
        if (expireTime == null) return 0;
        long remaining = expireTime - System.currentTimeMillis();
        // Integer division truncates, so 1999 ms left reports 1 second and anything under a second
        // reports 0; a past expiry clamps to 0.
        return Math.max(0, remaining / 1000);
    }

    public void recordListing(UUID playerUuid) {
        hourlyListingTimestamps.computeIfAbsent(playerUuid, k -> new ArrayList<>())
                .add(System.currentTimeMillis());
    }

    public int getListingsInLastHour(UUID playerUuid) {
        List<Long> timestamps = hourlyListingTimestamps.get(playerUuid);
        if (timestamps == null || timestamps.isEmpty()) return 0;

        long oneHourAgo = System.currentTimeMillis() - 3_600_000;
        timestamps.removeIf(t -> t < oneHourAgo);
        return timestamps.size();
    }

    public long getMinutesUntilHourlyReset(UUID playerUuid) {
        List<Long> timestamps = hourlyListingTimestamps.get(playerUuid);
        if (timestamps == null || timestamps.isEmpty()) return 0;

        long oneHourAgo = System.currentTimeMillis() - 3_600_000;
        timestamps.removeIf(t -> t < oneHourAgo);

        if (timestamps.isEmpty()) return 0;

        // Timestamps are appended in call order, so index 0 is the oldest one still in the window.
        long oldest = timestamps.get(0);
        long resetAt = oldest + 3_600_000;
        long remainingMs = resetAt - System.currentTimeMillis();
        // Rounds down but never below 1, e.g. 90 seconds left gives 1 minute, so the result is 0
        // only when no listing is counted.
        return Math.max(1, remainingMs / 60_000);
    }
}
