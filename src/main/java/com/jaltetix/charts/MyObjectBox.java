/*
 * Builds an ObjectBox store builder from a model that is assembled by hand and then serialized to
 * bytes. getModel records the highest entity, index and relation ids, then declares two entities
 * with their property ids and uids. builder() passes those bytes to BoxStoreBuilder and registers
 * the matching generated entity-info instances, so callers get a builder to configure and build.
 */
package com.jaltetix.charts;

import com.jaltetix.charts.database.models.UserConfiguration_;
import com.jaltetix.charts.modules.main.chartviewer.chartmanager.cache.CacheEntry_;

import io.objectbox.BoxStoreBuilder;
import io.objectbox.ModelBuilder;

public class MyObjectBox {
  public static BoxStoreBuilder builder() {
    BoxStoreBuilder builder = new BoxStoreBuilder(getModel());
    builder.entity(UserConfiguration_.__INSTANCE);
    builder.entity(CacheEntry_.__INSTANCE);
    return builder;
  }

  private static byte[] getModel() {
    ModelBuilder modelBuilder = new ModelBuilder();
    // Each "last" pair repeats the highest pair used below: entity 2 is CacheEntry and index 1 is
    // on filename. There are no relations, so the relation pair is 0 and 0L.
    modelBuilder.lastEntityId(2, 4139265753555368376L);
    modelBuilder.lastIndexId(1, 5116644110626579939L);
    modelBuilder.lastRelationId(0, 0L);

    ModelBuilder.EntityBuilder entityBuilder;

    entityBuilder = modelBuilder.entity("UserConfiguration");
    // The lastPropertyId pair equals the pair of refreshToken (id 3), the highest property id of
    // this entity.
    entityBuilder.id(1, 4089052603951802620L).lastPropertyId(3, 848224102256012524L);
    entityBuilder.property("id", 6).id(1, 5286353115128884963L).flags(1);
    entityBuilder.property("username", 9).id(2, 6029224071727862639L);
    entityBuilder.property("refreshToken", 9).id(3, 848224102256012524L);
    entityBuilder.entityDone();

    entityBuilder = modelBuilder.entity("CacheEntry");
    entityBuilder.id(2, 4139265753555368376L).lastPropertyId(6, 1802719096820730607L);
    entityBuilder.property("id", 6).id(1, 3210298241082401560L).flags(1);
    // This indexId pair is the one lastIndexId declares, so both must change together.
    entityBuilder.property("filename", 9).id(2, 246942617462856620L).flags(2048).indexId(1, 5116644110626579939L);
    entityBuilder.property("urlDay", 9).id(3, 1073659154991474278L);
    entityBuilder.property("urlNight", 9).id(4, 606755748737000508L);
    entityBuilder.property("revision", 9).id(5, 8796119177816564616L);
    entityBuilder.property("lastAccess", 10).id(6, 1802719096820730607L);
    entityBuilder.entityDone();

    return modelBuilder.build();
  }
}
