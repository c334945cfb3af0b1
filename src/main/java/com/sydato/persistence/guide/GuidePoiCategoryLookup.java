/*
 * Plain entity for one row linking a POI to a category: row id, POI id and category id, each of
 * which may be null. The DAO builds it with the three-argument constructor when reading rows,
 * fills an existing one through the setters, and sets the id after an insert.
 */
package com.sydato.persistence.guide;

/**
 * Entity of table guide_poi_category_lookup: a POI in a category.
 */
public class GuidePoiCategoryLookup {
    private Long id;
    private Long poiId;
    private Long poiCategoryId;

    public GuidePoiCategoryLookup() {
    }

    public GuidePoiCategoryLookup(Long id, Long poiId, Long poiCategoryId) {
        this.id = id;
        this.poiId = poiId;
        this.poiCategoryId = poiCategoryId;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getPoiId() {
        return poiId;
    }

    public void setPoiId(Long poiId) {
        this.poiId = poiId;
    }

    public Long getPoiCategoryId() {
        return poiCategoryId;
    }

    public void setPoiCategoryId(Long poiCategoryId) {
        this.poiCategoryId = poiCategoryId;
    }
}
