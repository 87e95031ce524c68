/*
 * Bridges Flutter and native code through the "sjd_plugin" method channel. Attaching to an engine,
 * or registerWith on the older embedding, creates the channel and a MethodCallHandlerImpl bound to
 * the application context. Detaching from the engine removes the handler. The activity callbacks
 * then hand the current activity to that handler, or null while none is attached.
 */
package com.braberel.sjd.sjd_plugin;

import android.content.Context;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

public class SjdPlugin implements FlutterPlugin,ActivityAware {
  private static final String TAG = "SjdPlugin";
  private MethodChannel methodChannel;
  private MethodCallHandlerImpl impl;

  public static void registerWith(PluginRegistry.Registrar registrar) {
    new SjdPlugin().setupChannels(registrar.messenger(), registrar.context());
  }

  @Override
  public void onAttachedToEngine(FlutterPluginBinding binding) {
    setupChannels(binding.getBinaryMessenger() ,binding.getApplicationContext());
  }

  @Override
  public void onDetachedFromEngine(FlutterPluginBinding binding) {
    teardownChannels();
  }

  private void setupChannels(BinaryMessenger messenger, Context context){
    methodChannel = new MethodChannel(messenger, "sjd_plugin");
    impl=new MethodCallHandlerImpl(context);
    methodChannel.setMethodCallHandler(impl);
  }
  /**
   * Only the channel is dropped; impl keeps its reference until the next setup replaces it.
   */
  private void teardownChannels(){
    methodChannel.setMethodCallHandler(null);
    methodChannel=null;
  }

  /**
   * Needs onAttachedToEngine to have run first, since impl is created there and is null before.
   */
  @Override
  public void onAttachedToActivity(ActivityPluginBinding binding) {
    impl.setActivity(binding.getActivity());
  }

  @Override
  public void onDetachedFromActivityForConfigChanges() {
    impl.setActivity(null);
  }

  @Override
  public void onReattachedToActivityForConfigChanges(ActivityPluginBinding binding) {
    impl.setActivity(binding.getActivity());
  }

  @Override
  public void onDetachedFromActivity() {
    impl.setActivity(null);
  }
}
