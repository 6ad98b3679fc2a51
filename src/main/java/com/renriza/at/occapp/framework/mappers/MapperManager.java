/*
 * Hands out one shared ProviderIdToDrawableMapper, creating it on the first call and returning
 * that same instance on every later call.
 */
package com.renriza.at.occapp.framework.mappers;

public class MapperManager
{
    private static ProviderIdToDrawableMapper sProviderIdToDrawableMapper;

    public static ProviderIdToDrawableMapper getProviderIdToDrawableMapper()
    {
        if(sProviderIdToDrawableMapper == null)
        {
            sProviderIdToDrawableMapper = new ProviderIdToDrawableMapper();
        }
        return sProviderIdToDrawableMapper;
    }
}
