/*
 * Base record for a downloadable effect, filled from a JSON object and stored as a LiteOrm row.
 * The JSON constructor copies each field with an empty-string or zero fallback. loadImageRes is an
 * empty hook that FilterEffect overrides to start a download.
 */
package com.jalvedex.model;

import com.litesuits.orm.db.annotation.Ignore;
import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.annotation.Unique;
import com.litesuits.orm.db.enums.AssignType;
import com.jalvedex.utils.Utils;

import java.io.Serializable;

import org.json.JSONObject;

public class BaseEffect implements Serializable {
    /**
     * LiteOrm assigns this auto-incremented row key; it is separate from effectId, which comes
     * from the JSON "id".
     */
    @PrimaryKey(AssignType.AUTO_INCREMENT)
    public long id;

    public String category;
    public String tab;
    public String catelog;
    public float price;
    public String label;
    public int visible;
    public int carousel_place;
    public int carousel;
    public String logo;
    public String preview;

    /**
     * Unique column, so two stored rows cannot share the same JSON id.
     */
    @Unique
    public long effectId;

    /**
     * Not persisted by LiteOrm, and starts as true on every new instance, including ones built
     * from JSON.
     */
    @Ignore
    public boolean isDownloaded = true;

    public BaseEffect(JSONObject jsonObject) {

        category = Utils.jsonString(jsonObject, "category", "");
        tab = Utils.jsonString(jsonObject, "tab", "");
        catelog = Utils.jsonString(jsonObject, "catelog", "");
        price = Utils.jsonFloat(jsonObject, "price", 0.0f);
        label = Utils.jsonString(jsonObject, "label", "");
        visible = Utils.jsonInt(jsonObject, "visible", 0);
        carousel_place = Utils.jsonInt(jsonObject, "carousel_place", 0);
        carousel = Utils.jsonInt(jsonObject, "carousel", 0);
        logo = Utils.jsonString(jsonObject, "logo", "");
        preview = Utils.jsonString(jsonObject, "preview", "");
        effectId = Utils.jsonLong(jsonObject, "id", 0L);

    }

    public BaseEffect() {
    }

    public void loadImageRes() {
    }

}
