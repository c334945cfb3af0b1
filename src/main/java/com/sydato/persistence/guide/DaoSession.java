/*
 * Builds greenDAO's session for one guide database with a single DAO, for the POI–category lookup
 * table. The DAO's config has no identity scope, so each load builds new entity objects instead of
 * reusing cached ones. Registering it under its entity class lets session-level calls for
 * GuidePoiCategoryLookup reach it.
 */
package com.sydato.persistence.guide;

import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * greenDAO session over one guide's database.
 */
public class DaoSession extends AbstractDaoSession {

    private final GuidePoiCategoryLookupDao guidePoiCategoryLookupDao;

    public DaoSession(Database db) {
        super(db);
        DaoConfig guidePoiCategoryLookupDaoConfig = new DaoConfig(db, GuidePoiCategoryLookupDao.class);
        guidePoiCategoryLookupDaoConfig.initIdentityScope(IdentityScopeType.None);
        guidePoiCategoryLookupDao = new GuidePoiCategoryLookupDao(guidePoiCategoryLookupDaoConfig, this);
        registerDao(GuidePoiCategoryLookup.class, guidePoiCategoryLookupDao);
    }

    public GuidePoiCategoryLookupDao getGuidePoiCategoryLookupDao() {
        return guidePoiCategoryLookupDao;
    }
}
