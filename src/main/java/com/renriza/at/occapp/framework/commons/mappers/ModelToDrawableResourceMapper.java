/*
 * Looks up a model's drawable resource id in the inherited map and loads it through the context's
 * resources, returning null for unmapped models.
 */
package com.renriza.at.occapp.framework.commons.mappers;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class ModelToDrawableResourceMapper<Model> extends ModelToResourceMapper<Model, Drawable> {

    @Override
    public Drawable get(Context context, Model model) {
        Integer resourceId = modelToResourceIdMap.get(model);

        return resourceId != null ? context.getResources().getDrawable(resourceId) : null;
    }
}
