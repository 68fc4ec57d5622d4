/*
 * Describes the UserConfiguration entity to ObjectBox: its names, entity id 1, its three
 * properties in a fixed order, and hooks for reading ids and creating cursors.
 * UserConfigurationCursor reads the property ids and __ID_GETTER from here, and the store reaches
 * that cursor through getCursorFactory.
 */
package com.jaltetix.charts.database.models;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

/**
 * Properties for entity "UserConfiguration". Can be used for QueryBuilder and for referencing DB names.
 */
public final class UserConfiguration_ implements EntityInfo<UserConfiguration> {

	public static final String __DB_NAME = "UserConfiguration";
	public static final int __ENTITY_ID = 1;
	public static final String __ENTITY_NAME = "UserConfiguration";
	public static final Class<UserConfiguration> __ENTITY_CLASS = UserConfiguration.class;

	/**
	 * Must stay above the Property fields because static fields initialize in source order. Each
	 * Property receives __INSTANCE, which would still be null if it were declared later.
	 */
	public static final UserConfiguration_ __INSTANCE = new UserConfiguration_();

	public static final Property<UserConfiguration> id =
			new Property<>(__INSTANCE, 0, 1, long.class, "id", true, "id");

	/**
	 * UserConfigurationCursor reads this property's id to tag the username value in put.
	 */
	public static final Property<UserConfiguration> username =
			new Property<>(__INSTANCE, 1, 2, String.class, "username");

	public static final Property<UserConfiguration> refreshToken =
			new Property<>(__INSTANCE, 2, 3, String.class, "refreshToken");

	/**
	 * Order matches the first constructor argument of each property, from 0 for id through 2 for
	 * refreshToken.
	 */
	@SuppressWarnings("unchecked")
	public static final Property<UserConfiguration>[] __ALL_PROPERTIES = new Property[]{
			id,
			username,
			refreshToken
	};

	public static final Property<UserConfiguration> __ID_PROPERTY = id;

	@Override
	public Class<UserConfiguration> getEntityClass() {
		return __ENTITY_CLASS;
	}

	@Override
	public String getEntityName() {
		return "UserConfiguration";
	}

	@Override
	public int getEntityId() {
		// Returns a literal equal to __ENTITY_ID; change both together.
		return 1;
	}

	@Override
	public Property<UserConfiguration>[] getAllProperties() {
		return __ALL_PROPERTIES;
	}

	@Override
	public Property<UserConfiguration> getIdProperty() {
		return __ID_PROPERTY;
	}

	@Override
	public CursorFactory<UserConfiguration> getCursorFactory() {
		return __CURSOR_FACTORY;
	}

	@Override
	public IdGetter<UserConfiguration> getIdGetter() {
		return __ID_GETTER;
	}

	public static final CursorFactory<UserConfiguration> __CURSOR_FACTORY = new UserConfigurationCursor.Factory();

	@Override
	public String getDbName() {
		return "UserConfiguration";
	}

	@Internal
	static final class UserConfigurationIdGetter implements IdGetter<UserConfiguration> {
		@Override
		public long getId(UserConfiguration object) {
			return object.getId();
		}
	}

	/**
	 * UserConfigurationCursor copies this into its own static ID_GETTER when that class loads.
	 */
	@Internal
	static final UserConfigurationIdGetter __ID_GETTER = new UserConfigurationIdGetter();
}
