/*
 * Writes UserConfiguration objects into the ObjectBox store. A transaction-bound cursor, built by
 * the nested Factory that UserConfiguration_ hands out, reads each entity's id through the shared
 * id getter. It sends username and refreshToken with their property ids in one native call, then
 * stores the returned id back on the entity.
 */
package com.jaltetix.charts.database.models;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;

/**
 * CRUD operations for UserConfiguration entities
 */
public final class UserConfigurationCursor extends Cursor<UserConfiguration> {
    private final static UserConfiguration_.UserConfigurationIdGetter ID_GETTER = UserConfiguration_.__ID_GETTER;

    /**
     * Read once at class load from UserConfiguration_; put tags each string value with these ids.
     */
    private final static int __ID_username = UserConfiguration_.username.id;
    private final static int __ID_refreshToken = UserConfiguration_.refreshToken.id;


    public UserConfigurationCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, UserConfiguration_.__INSTANCE, boxStore);
    }

    @Override
    public final long getId(UserConfiguration entity) {
        return ID_GETTER.getId(entity);
    }

    @Override
    public final long put(UserConfiguration entity) {
        String username = entity.getUsername();
        // A null string gets id 0 instead of its property id, so its value is passed paired with
        // 0.
        int __id2 = username != null ? __ID_username : 0;
        String refreshToken = entity.getRefreshToken();
        int __id3 = refreshToken != null ? __ID_refreshToken : 0;

        long __assignedId = collect313311(cursor, entity.getId(), 3, __id2, username, __id3, refreshToken, 0, null, 0, null, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
        // The id returned by the store replaces the entity's id, so a new entity leaves put
        // carrying its assigned id.
        entity.setId(__assignedId);
        return __assignedId;
    }

    @Internal
    static final class Factory implements CursorFactory<UserConfiguration> {
        @Override
        public Cursor<UserConfiguration> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
            return new UserConfigurationCursor(tx, cursor, boxStore);
        }
    }
}
