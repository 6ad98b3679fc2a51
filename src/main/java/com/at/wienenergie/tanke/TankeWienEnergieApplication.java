/*
 * Application startup for the app: a static initializer points ChargingContract at this app's
 * content authority. onCreate then parses the server and app config from JSON assets and registers
 * a MobilityServiceProvider globally through OCCMobilityServiceProvider. It then runs the base
 * class setup and finally publishes four About sections. The provider is registered before
 * super.onCreate(), and the About sections after it.
 */
package com.at.wienenergie.tanke;

import android.net.Uri;

import com.at.wienenergie.tanke.map.TankeMarkerBuilderCreator;
import com.google.gson.Gson;
import com.renriza.at.occapp.framework.BaseApplication;
import com.renriza.at.occapp.framework.about.model.AboutSection;
import com.renriza.at.occapp.framework.domain.config.AppConfig;
import com.renriza.at.occapp.framework.domain.config.ServerConfig;
import com.renriza.at.occapp.framework.domain.model.MobilityServiceProvider;
import com.renriza.at.occapp.framework.domain.model.OCCMobilityServiceProvider;
import com.renriza.at.occapp.framework.providers.ChargingContract;

import java.util.ArrayList;
import java.util.List;

public class TankeWienEnergieApplication extends BaseApplication {

    // Sets the content authority before the ChargingContract is first used
    static {
        ChargingContract.CONTENT_AUTHORITY = "com.at.wienenergie.tanke";
        ChargingContract.BASE_CONTENT_URI = Uri.parse("content://" + ChargingContract.CONTENT_AUTHORITY);
    }

    @Override
    public void onCreate() {
        Gson gson = new Gson();
        ServerConfig serverConfig = gson.fromJson(getConfigFromAssets("server-config.json"), ServerConfig.class);
        AppConfig appConfig = gson.fromJson(getConfigFromAssets("config.json"), AppConfig.class);
        // Done before super.onCreate(), so the provider already exists when the base setup runs;
        // it bundles both configs, getMappingConfig() and the marker builder factory.
        OCCMobilityServiceProvider.set(new MobilityServiceProvider(serverConfig, appConfig, getMappingConfig(), new TankeMarkerBuilderCreator()));

        super.onCreate();

        loadAboutSections();
    }

    private void loadAboutSections() {
        List<AboutSection> aboutSections = new ArrayList<>(2);
        aboutSections.add(new AboutSection(getString(R.string.impressum_information), getString(R.string.impressum_information_text)));
        aboutSections.add(new AboutSection(getString(R.string.impressum_imprint), getString(R.string.impressum_imprint_text)));
        aboutSections.add(new AboutSection(getString(R.string.impressum_tos), getString(R.string.impressum_tos_text)));
        // Unlike the other three, this entry is built from a title and the boolean false, with no
        // text resource.
        aboutSections.add(new AboutSection(getString(R.string.impressum_privacy_statement), false));
        OCCMobilityServiceProvider.setAboutSections(aboutSections);
    }

}
