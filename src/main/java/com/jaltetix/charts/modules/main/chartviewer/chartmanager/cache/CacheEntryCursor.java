/*
 * Writes CacheEntry objects into the ObjectBox store through a transaction-bound cursor created by
 * the nested Factory. put sends the four string fields in one native call. A second call then
 * sends the lastAccess date as epoch milliseconds together with the entity's id, and the id
 * returned by that second call is written back onto the entity.
 */
package com.jaltetix.charts.modules.main.chartviewer.chartmanager.cache;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;

import java.util.Date;

/**
 * CRUD operations for CacheEntry entities
 */
public final class CacheEntryCursor extends Cursor<CacheEntry> {
    private final static CacheEntry_.CacheEntryIdGetter ID_GETTER = CacheEntry_.__ID_GETTER;

    /**
     * Property ids from CacheEntry_, read once at class load and used to tag each value in put.
     */
    private final static int __ID_filename = CacheEntry_.filename.id;
    private final static int __ID_urlDay = CacheEntry_.urlDay.id;
    private final static int __ID_urlNight = CacheEntry_.urlNight.id;
    private final static int __ID_revision = CacheEntry_.revision.id;
    private final static int __ID_lastAccess = CacheEntry_.lastAccess.id;


    public CacheEntryCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, CacheEntry_.__INSTANCE, boxStore);
    }

    @Override
    public final long getId(CacheEntry entity) {
        return ID_GETTER.getId(entity);
    }

    @Override
    public final long put(CacheEntry entity) {
        String filename = entity.getFilename();
        int __id1 = filename != null ? __ID_filename : 0;
        String urlDay = entity.getUrlDay();
        int __id2 = urlDay != null ? __ID_urlDay : 0;
        String urlNight = entity.getUrlNight();
        int __id3 = urlNight != null ? __ID_urlNight : 0;
        String revision = entity.getRevision();
        int __id4 = revision != null ? __ID_revision : 0;

        // This call passes 0 as the id and its result is ignored; only the second call below
        // returns the id that is kept.
        collect400000(cursor, 0, 1, __id1, filename, __id2, urlDay, __id3, urlNight, __id4, revision);
        Date lastAccess = entity.getLastAccess();
        int __id5 = lastAccess != null ? __ID_lastAccess : 0;

        // The guard skips getTime on a null date, which is sent as id 0 with value 0; otherwise
        // the date goes as milliseconds since the epoch.
        long __assignedId = collect004000(cursor, entity.getId(), 2, __id5, __id5 != 0 ? lastAccess.getTime() : 0, 0, 0, 0, 0, 0, 0);
        entity.setId(__assignedId);
        return __assignedId;
    }

    @Internal
    static final class Factory implements CursorFactory<CacheEntry> {
        @Override
        public Cursor<CacheEntry> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
            return new CacheEntryCursor(tx, cursor, boxStore);
        }
    }
}
