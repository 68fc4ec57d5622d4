/*
 * Describes the CacheEntry entity to ObjectBox: entity id 2, six properties from id to lastAccess
 * in a fixed order, the id getter, and the factory for CacheEntryCursor. CacheEntryCursor takes
 * its property ids and id getter from the static fields here, so the values written in put line up
 * with these definitions.
 */
package com.jaltetix.charts.modules.main.chartviewer.chartmanager.cache;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

import java.util.Date;

/**
 * Properties for entity "CacheEntry". Can be used for QueryBuilder and for referencing DB names.
 */
public final class CacheEntry_ implements EntityInfo<CacheEntry> {

	public static final String __DB_NAME = "CacheEntry";
	public static final int __ENTITY_ID = 2;
	public static final String __ENTITY_NAME = "CacheEntry";
	public static final Class<CacheEntry> __ENTITY_CLASS = CacheEntry.class;

	/**
	 * Declared before the Property fields because static fields initialize in source order and
	 * each Property is built with __INSTANCE.
	 */
	public static final CacheEntry_ __INSTANCE = new CacheEntry_();

	public static final Property<CacheEntry> id =
			new Property<>(__INSTANCE, 0, 1, long.class, "id", true, "id");

	public static final Property<CacheEntry> filename =
			new Property<>(__INSTANCE, 1, 2, String.class, "filename");

	public static final Property<CacheEntry> urlDay =
			new Property<>(__INSTANCE, 2, 3, String.class, "urlDay");

	public static final Property<CacheEntry> urlNight =
			new Property<>(__INSTANCE, 3, 4, String.class, "urlNight");

	public static final Property<CacheEntry> revision =
			new Property<>(__INSTANCE, 4, 5, String.class, "revision");

	/**
	 * Declared as Date, while CacheEntryCursor writes it as the long returned by getTime.
	 */
	public static final Property<CacheEntry> lastAccess =
			new Property<>(__INSTANCE, 5, 6, Date.class, "lastAccess");

	/**
	 * Array order follows each property's first constructor argument, 0 through 5; keep the two
	 * aligned when adding a field.
	 */
	@SuppressWarnings("unchecked")
	public static final Property<CacheEntry>[] __ALL_PROPERTIES = new Property[]{
			id,
			filename,
			urlDay,
			urlNight,
			revision,
			lastAccess
	};

	public static final Property<CacheEntry> __ID_PROPERTY = id;

	@Override
	public Class<CacheEntry> getEntityClass() {
		return __ENTITY_CLASS;
	}

	@Override
	public String getEntityName() {
		return "CacheEntry";
	}

	@Override
	public int getEntityId() {
		// Literal kept equal to __ENTITY_ID.
		return 2;
	}

	@Override
	public Property<CacheEntry>[] getAllProperties() {
		return __ALL_PROPERTIES;
	}

	@Override
	public Property<CacheEntry> getIdProperty() {
		return __ID_PROPERTY;
	}

	@Override
	public CursorFactory<CacheEntry> getCursorFactory() {
		return __CURSOR_FACTORY;
	}

	@Override
	public IdGetter<CacheEntry> getIdGetter() {
		return __ID_GETTER;
	}

	/**
	 * Handed to the store through getCursorFactory; each call to createCursor yields a new
	 * CacheEntryCursor.
	 */
	public static final CursorFactory<CacheEntry> __CURSOR_FACTORY = new CacheEntryCursor.Factory();

	@Override
	public String getDbName() {
		return "CacheEntry";
	}

	@Internal
	static final class CacheEntryIdGetter implements IdGetter<CacheEntry> {
		@Override
		public long getId(CacheEntry object) {
			return object.getId();
		}
	}

	/**
	 * CacheEntryCursor copies this instance into its ID_GETTER field at class load.
	 */
	@Internal
	static final CacheEntryIdGetter __ID_GETTER = new CacheEntryIdGetter();
}
