/*
 * Immutable holder of four lookup tables, keyed by Long id, for authors, matches, players and
 * teams.
 */
package com.elvinor.reports;

import java.util.HashMap;

public final class Entities {
    final HashMap<Long, Author> mAuthors;
    final HashMap<Long, Match> mMatches;
    final HashMap<Long, Player> mPlayers;
    final HashMap<Long, Team> mTeams;

    public Entities(
        final HashMap<Long, Author> pAuthors,
        final HashMap<Long, Match> pMatches,
        final HashMap<Long, Player> pPlayers,
        final HashMap<Long, Team> pTeams
    ) {
        // The maps are stored by reference and returned by the getters, so entries can still be
        // added or removed through them.
        mAuthors = pAuthors;
        mMatches = pMatches;
        mPlayers = pPlayers;
        mTeams = pTeams;
    }

    public HashMap<Long, Author> getAuthors() {
        return mAuthors;
    }

    public HashMap<Long, Match> getMatches() {
        return mMatches;
    }

    public HashMap<Long, Player> getPlayers() {
        return mPlayers;
    }

    public HashMap<Long, Team> getTeams() {
        return mTeams;
    }

    @Override
    public String toString() {
        // Each map prints through HashMap.toString, whose entry order is not defined.
        return "Entities{"
+"mAuthors="
+mAuthors
+",mMatches="
+mMatches
+",mPlayers="
+mPlayers
+",mTeams="
+mTeams+"}";
    }
}
