/*
 * Base for mapping model values to Android resources: subclasses fill the shared id map and
 * resolve ids in get; keys rely on equals and hashCode.
 */
package com.renriza.at.occapp.framework.commons.mappers;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

abstract public class ModelToResourceMapper<Model, Resource> {
    protected final Map<Model, Integer> modelToResourceIdMap = new HashMap<>();

    abstract public Resource get(Context context, Model model);
}
