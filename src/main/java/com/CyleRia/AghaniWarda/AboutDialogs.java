package com.CyleRia.AghaniWarda;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.Html;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.TextView;

final class AboutDialogs {
   static AlertDialog createAboutDialog(Context context) {
      String title = context.getString(R.string.about_dialog_title, new Object[]{context.getString(R.string.app_name)});
      // The themed wrapper is used both to inflate the view and to build the dialog, so both take
      // the AboutDialog style; the plain context is used only for string lookups.
      ContextThemeWrapper wrapper = new ContextThemeWrapper(context, R.style.AboutDialog);
      View v = View.inflate(wrapper, R.layout.about_dialog, null);
      TextView textView = (TextView)v.findViewById(R.id.app_version);
      if(textView != null) {
         // The version line goes through Html.fromHtml, so markup in the resource format is
         // rendered; if the version lookup failed, the format is filled with an empty string.
         textView.setText(Html.fromHtml(context.getString(R.string.about_dialog_app_version, new Object[]{getAppVersion(context)})));
      }

      textView = (TextView)v.findViewById(R.id.app_developer);
      if(textView != null) {
         textView.setText(Html.fromHtml(context.getString(R.string.about_dialog_developed_by, new Object[]{"<b>Sample Developer</b>"})));
         textView.setVisibility(View.VISIBLE);
      }

      textView = (TextView)v.findViewById(R.id.build_version);
      if(textView != null) {
         textView.setText(context.getString(R.string.about_dialog_build_version, new Object[]{"4.6.2/336"}));
      }

      textView = (TextView)v.findViewById(R.id.copyright);
      if(textView != null) {
         textView.setText(context.getString(R.string.about_dialog_copyright, new Object[]{"2016"}));
      }

      View view = v.findViewById(R.id.about_separator);
      if(view != null) {
         view.setVisibility(View.VISIBLE);
      }

      view = v.findViewById(R.id.about_andromo);
      if(view != null) {
         view.setVisibility(View.GONE);
      }

      view = v.findViewById(R.id.andromo_logo);
      if(view != null) {
         view.setVisibility(View.GONE);
      }

      view = v.findViewById(R.id.andromo_banner);
      if(view != null) {
         view.setVisibility(View.GONE);
      }

      textView = (TextView)v.findViewById(R.id.custom_text);
      if(textView != null) {
         textView.setVisibility(View.GONE);
      }

      AnalyticsConfig.isEnabled();
      view = v.findViewById(R.id.analytics_notice);
      if(view != null) {
         view.setVisibility(View.GONE);
      }

      // A null listener on the OK button means a click only dismisses the dialog.
      return (new AlertDialog.Builder(wrapper)).setTitle(title).setView(v).setPositiveButton(android.R.string.ok, null).setIcon(R.drawable.ic_launcher_icon).create();
   }

   private static String getAppVersion(Context context) {
      String appVersion = "";

      String versionName;
      try {
         versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 128).versionName;
      } catch (PackageManager.NameNotFoundException e) {
         // A failed package lookup yields the empty string instead of letting
         // NameNotFoundException escape to the caller.
         return appVersion;
      }

      appVersion = versionName;
      return appVersion;
   }
}
