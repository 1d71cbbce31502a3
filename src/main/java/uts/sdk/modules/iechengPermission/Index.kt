/*
 * Top-level permission helpers for a uni-app Android plugin. Three function-valued vars wrap
 * UTSAndroid to check permissions, request them, or open the settings page for a list of Android
 * permission strings, all using the activity from UTSAndroid.getUniActivity(). The named helpers
 * (camera, media, storage, microphone, video call, location) build fixed permission lists and pass
 * them to those three vars. Some of them pick a storage-related permission by SDK level. The ByJs
 * variants take a UTSCallback, cache a Kotlin wrapper in its fnJS field, and hand that wrapper to
 * the matching request helper.
 */
package uts.sdk.modules.iechengPermission

import android.Manifest
import android.os.Build
import io.dcloud.uts.Map
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts.numberEquals
import io.dcloud.uts.utsArrayOf

/**
 * 检查系统权限
 * @param permission 权限列表
 */
var check = fun(permission: UTSArray<String>): Boolean {
  // The !! makes this throw NullPointerException when no uni activity is available, instead of
  // returning false.
  return UTSAndroid.checkSystemPermissionGranted(
    UTSAndroid.getUniActivity()!!,
    permission,
  )
}

/**
 * 请求系统权限
 * @param permissionNeed 权限列表
 * @param success 请求成功回调
 */
var request = fun(permissionNeed: UTSArray<String>, success: (data: Any) -> Unit) {
  // The caller's success callback fires on both outcomes, so callers must read its result field
  // rather than treat the call itself as a grant; for example, a denied camera request delivers
  // {result: false, grantedList: ...} through the same callback.
  UTSAndroid.requestSystemPermission(
    UTSAndroid.getUniActivity()!!,
    permissionNeed,
    fun(allRight: Boolean, grantedList: UTSArray<String>) {
      // Both branches build the same two-key object and differ only in the boolean, so result
      // mirrors allRight.
      if (allRight) {
        success(UTSJSONObject(Map<String, Any?>(utsArrayOf(utsArrayOf<Any?>("result", true), utsArrayOf<Any?>("grantedList", grantedList)))))
      } else {
        success(UTSJSONObject(Map<String, Any?>(utsArrayOf(utsArrayOf<Any?>("result", false), utsArrayOf<Any?>("grantedList", grantedList)))))
      }

    },
    fun(doNotAsk: Boolean, grantedList: UTSArray<String>) {
      // 跳转到设置页面
      if (doNotAsk) {
        // gotoSystemSetting is read when this callback runs, not when request is initialized, so
        // its later declaration in the file is already set by then. Settings open for the full
        // requested list, not only the denied entries.
        gotoSystemSetting(permissionNeed)
      }
      // Runs after the optional settings jump, so the caller gets result false at once and is not
      // told whether the user later changes anything in settings.
      success(UTSJSONObject(Map<String, Any?>(utsArrayOf(utsArrayOf<Any?>("result", false), utsArrayOf<Any?>("grantedList", grantedList)))))
    },
  )
}

/**
 * 跳转到系统设置页面
 * @param permissionNeed 权限列表
 */
var gotoSystemSetting = fun(permissionNeed: UTSArray<String>) {
  // An empty list returns without opening anything; numberEquals compares the UTS number length
  // with 0.
  if (numberEquals(permissionNeed.length, 0)) {
    return
  }
  // Like check, this throws through !! when no uni activity is available.
  UTSAndroid.gotoSystemPermissionActivity(UTSAndroid.getUniActivity()!!, permissionNeed)
}

/**
 * 相机权限检测
 * @returns 如果具有所有相机权限，则为true，否则为false。
 */
fun checkCamera(): Boolean {
  // A single-entry list, because check, request and gotoSystemSetting all take arrays even for one
  // permission.
  val permissionNeed = utsArrayOf(Manifest.permission.CAMERA)
  return check(permissionNeed)
}

/**
 * 触发请求相机权限检测
 * @param onSuccess 请求相机权限成功回调。
 */
fun requestCamera(onSuccess: (data: Any) -> Unit) {
  val permissionNeed = utsArrayOf(Manifest.permission.CAMERA)
  request(permissionNeed, onSuccess)
}

/**
 * 跳转到设置关闭相机权限页面。
 */
fun settingCamera() {
  val permissionNeed = utsArrayOf(Manifest.permission.CAMERA)
  gotoSystemSetting(permissionNeed)
}

/**
 * 系统相册权限检测
 * Android 13 判断是否有MANAGE_EXTERNAL_STORAGE权限
 * Android 12及以下 判断是否有READ_EXTERNAL_STORAGE权限
 * @returns 如果具有所有相册权限，则为true，否则为false。
 */
fun checkMedia(): Boolean {
  val permissionNeed = utsArrayOf(Manifest.permission.READ_EXTERNAL_STORAGE)
  val permissionNeed13 = utsArrayOf(Manifest.permission.MANAGE_EXTERNAL_STORAGE)
  // TIRAMISU (SDK 33) is Android 13. From that level on, MANAGE_EXTERNAL_STORAGE is checked
  // instead of READ_EXTERNAL_STORAGE.
  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
    // With SDK_INT 33 this branch checks MANAGE_EXTERNAL_STORAGE; with 32 the else branch checks
    // READ_EXTERNAL_STORAGE.
    return check(permissionNeed13)
  } else {
    return check(permissionNeed)
  }
}

/**
 * 触发请求相册权限检测
 * Android 13 判断是否有MANAGE_EXTERNAL_STORAGE权限
 * Android 12及以下 判断是否有READ_EXTERNAL_STORAGE权限
 * @param onSuccess 请求相册权限成功回调。
 */
fun requestMedia(onSuccess: (data: Any) -> Unit) {
  val permissionNeed = utsArrayOf(Manifest.permission.READ_EXTERNAL_STORAGE)
  val permissionNeed13 = utsArrayOf(Manifest.permission.MANAGE_EXTERNAL_STORAGE)
  // Same SDK split as checkMedia, so the permission requested here matches the one checkMedia
  // reports on the same device.
  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
    request(permissionNeed13, onSuccess)
  } else {
    request(permissionNeed, onSuccess)
  }
}

/**
 * 跳转到设置关闭相册权限页面。
 * Android 13 判断是否有MANAGE_EXTERNAL_STORAGE权限
 * Android 12及以下 判断是否有READ_EXTERNAL_STORAGE权限
 */
fun settingMedia() {
  val permissionNeed = utsArrayOf(Manifest.permission.READ_EXTERNAL_STORAGE)
  val permissionNeed13 = utsArrayOf(Manifest.permission.MANAGE_EXTERNAL_STORAGE)
  // Same SDK split as checkMedia and requestMedia, so settings open for the permission those two
  // work with.
  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
    gotoSystemSetting(permissionNeed13)
  } else {
    gotoSystemSetting(permissionNeed)
  }
}

/**
 * 系统存储权限检测
 * Android 13 判断是否有MANAGE_EXTERNAL_STORAGE权限
 * Android 12及以下 判断是否有WRITE_EXTERNAL_STORAGE权限
 * @returns 如果具有所有存储权限，则为true，否则为false。
 */
fun checkStorage(): Boolean {
  val permissionNeed = utsArrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)
  val permissionNeed13 = utsArrayOf(Manifest.permission.MANAGE_EXTERNAL_STORAGE)

  // Same threshold as checkMedia, but below SDK 33 this checks WRITE_EXTERNAL_STORAGE rather than
  // READ_EXTERNAL_STORAGE.
  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
    return check(permissionNeed13)
  } else {
    return check(permissionNeed)
  }
}

/**
 * 触发请求存储权限检测
 * Android 13 判断是否有MANAGE_EXTERNAL_STORAGE权限
 * Android 12及以下 判断是否有WRITE_EXTERNAL_STORAGE权限
 * @param onSuccess 请求存储权限成功回调。
 */
fun requestStorage(onSuccess: (data: Any) -> Unit) {
  val permissionNeed = utsArrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)
  val permissionNeed13 = utsArrayOf(Manifest.permission.MANAGE_EXTERNAL_STORAGE)

  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
    request(permissionNeed13, onSuccess)
  } else {
    request(permissionNeed, onSuccess)
  }
}

/**
 * 跳转到设置关闭存储权限页面。
 * 使用WRITE_EXTERNAL_STORAGE权限
 */
fun settingStorage() {
  val permissionNeed = utsArrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)
  gotoSystemSetting(permissionNeed)
}

/**
 * 麦克风权限检测
 * @returns 如果具有所有麦克风权限，则为true，否则为false。
 */
fun checkRecordAudio(): Boolean {
  val permissionNeed = utsArrayOf(Manifest.permission.RECORD_AUDIO)
  return check(permissionNeed)
}

/**
 * 触发请求麦克风权限检测
 * @param onSuccess 请求成功回调。
 */
fun requestRecordAudio(onSuccess: (data: Any) -> Unit) {
  val permissionNeed = utsArrayOf(Manifest.permission.RECORD_AUDIO)
  request(permissionNeed, onSuccess)
}

/**
 * 跳转到设置关闭麦克风权限页面。
 */
fun settingRecordAudio() {
  val permissionNeed = utsArrayOf(Manifest.permission.RECORD_AUDIO)
  gotoSystemSetting(permissionNeed)
}

/**
 * 视频通话权限检测(麦克风权限+相机权限)
 * @returns 如果具有视频通话所有的权限，则为true，否则为false。
 */
fun checkVideoCall(): Boolean {
  // Both permissions go in one list, so a single check call covers microphone and camera together
  // and returns one boolean for the pair.
  val permissionNeed = utsArrayOf(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA)
  return check(permissionNeed)
}

/**
 * 触发请求视频通话权限检测(麦克风权限+相机权限)
 * @param onSuccess 请求成功回调。
 */
fun requestVideoCall(onSuccess: (data: Any) -> Unit) {
  val permissionNeed = utsArrayOf(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA)
  // One request covers both permissions; if the denial callback fires with doNotAsk, settings open
  // for both at once.
  request(permissionNeed, onSuccess)
}

/**
 * 跳转到设置关闭视频通话权限页面。
 */
fun settingVideoCall() {
  val permissionNeed = utsArrayOf(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA)
  gotoSystemSetting(permissionNeed)
}

/**
 * 位置权限检测
 * @returns 如果具有位置所有的权限，则为true，否则为false。
 */
fun checkLocation(): Boolean {
  // Fine and coarse location go to a single check as one list, and one boolean comes back for the
  // pair.
  val permissionNeed = utsArrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
  return check(permissionNeed)
}

/**
 * 触发请求位置权限检测
 * @param onSuccess 请求成功回调。
 */
fun requestLocation(onSuccess: (data: Any) -> Unit) {
  val permissionNeed = utsArrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
  request(permissionNeed, onSuccess)
}

/**
 * 跳转到设置关闭位置权限页面。
 */
fun settingLocation() {
  val permissionNeed = utsArrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
  gotoSystemSetting(permissionNeed)
}

/**
 * 相机权限检测js接口。
 * @returns 如果具有所有相机权限，则为true，否则为false。
 */
fun checkCameraByJs(): Boolean {
  // The ByJs check and setting functions forward directly with no conversion, since they take no
  // callback.
  return checkCamera()
}

/**
 * 触发请求相机权限检测
 * @param onSuccess 请求相机权限成功回调。
 */
fun requestCameraByJs(onSuccess: UTSCallback) {
  // 复用已缓存在回调上的函数，没有则创建并缓存
  requestCamera((if (onSuccess.fnJS != null) onSuccess.fnJS else {
    // The wrapper forwards the result object built in request to the UTSCallback. Storing it means
    // repeated calls with the same UTSCallback pass the identical function value. The as cast
    // expects fnJS to hold a one-argument function, which this wrapper is.
    onSuccess.fnJS = fun(result: Any) { onSuccess(result) }
    onSuccess.fnJS
  }) as (result: Any) -> Unit)
}
/**
 * 跳转到设置关闭相机权限页面。
 */
fun settingCameraByJs() {
  settingCamera()
}
/**
 * 系统相册权限检测
 * Android 13 判断是否有MANAGE_EXTERNAL_STORAGE权限
 * Android 12及以下 判断是否有READ_EXTERNAL_STORAGE权限
 * @returns 如果具有所有相册权限，则为true，否则为false。
 */
fun checkMediaByJs(): Boolean {
  return checkMedia()
}

/**
 * 触发请求相册权限检测
 * Android 13 判断是否有MANAGE_EXTERNAL_STORAGE权限
 * Android 12及以下 判断是否有READ_EXTERNAL_STORAGE权限
 * @param onSuccess 请求相册权限成功回调。
 */
fun requestMediaByJs(onSuccess: UTSCallback) {
  // Same fnJS caching as requestCameraByJs; the wrapper then goes through requestMedia's SDK-level
  // choice.
  requestMedia((if (onSuccess.fnJS != null) onSuccess.fnJS else {
    onSuccess.fnJS = fun(result: Any) { onSuccess(result) }
    onSuccess.fnJS
  }) as (result: Any) -> Unit)
}

/**
 * 跳转到设置关闭相册权限页面。
 */
fun settingMediaByJs() {
  settingMedia()
}

/**
 * 系统存储权限检测
 * Android 13 判断是否有MANAGE_EXTERNAL_STORAGE权限
 * Android 12及以下 判断是否有WRITE_EXTERNAL_STORAGE权限
 * @returns 如果具有所有存储权限，则为true，否则为false。
 */
fun checkStorageByJs(): Boolean {
  return checkStorage()
}

/**
 * 触发请求存储权限检测
 * Android 13 判断是否有MANAGE_EXTERNAL_STORAGE权限
 * Android 12及以下 判断是否有WRITE_EXTERNAL_STORAGE权限
 * @param onSuccess 请求存储权限成功回调。
 */
fun requestStorageByJs(onSuccess: UTSCallback) {
  // Same caching; requestStorage then picks MANAGE_EXTERNAL_STORAGE or WRITE_EXTERNAL_STORAGE by
  // SDK level.
  requestStorage((if (onSuccess.fnJS != null) onSuccess.fnJS else {
    onSuccess.fnJS = fun(result: Any) { onSuccess(result) }
    onSuccess.fnJS
  }) as (result: Any) -> Unit)
}

/**
 * 跳转到设置关闭存储权限页面。
 * 使用WRITE_EXTERNAL_STORAGE权限
 */
fun settingStorageByJs() {
  settingStorage()
}
/**
 * 麦克风权限检测js
 * @returns 如果具有所有麦克风权限，则为true，否则为false。
 */
fun checkRecordAudioByJs(): Boolean {
  return checkRecordAudio()
}

/**
 * 触发请求麦克风权限检测
 * @param onSuccess 请求成功回调。
 */
fun requestRecordAudioByJs(onSuccess: UTSCallback) {
  // Same caching, then requestRecordAudio asks only for RECORD_AUDIO.
  requestRecordAudio((if (onSuccess.fnJS != null) onSuccess.fnJS else {
    onSuccess.fnJS = fun(result: Any) { onSuccess(result) }
    onSuccess.fnJS
  }) as (result: Any) -> Unit)
}
/**
 * 跳转到设置关闭麦克风权限页面。
 */
fun settingRecordAudioByJs() {
  settingRecordAudio()
}

/**
 * 视频通话权限检测(麦克风权限+相机权限)
 * @returns 如果具有视频通话所有的权限，则为true，否则为false。
 */
fun checkVideoCallByJs(): Boolean {
  return checkVideoCall()
}

/**
 * 触发请求视频通话权限检测(麦克风权限+相机权限)
 * @param onSuccess 请求成功回调。
 */
fun requestVideoCallByJs(onSuccess: UTSCallback) {
  // Same caching; the wrapper receives a single result object covering both microphone and camera.
  requestVideoCall((if (onSuccess.fnJS != null) onSuccess.fnJS else {
    onSuccess.fnJS = fun(result: Any) { onSuccess(result) }
    onSuccess.fnJS
  }) as (result: Any) -> Unit)
}
/**
 * 跳转到设置关闭视频通话权限页面。
 */
fun settingVideoCallByJs() {
  settingVideoCall()
}

/**
 * 位置权限检测
 * @returns 如果具有位置所有的权限，则为true，否则为false。
 */
fun checkLocationByJs(): Boolean {
  return checkLocation()
}

/**
 * 触发请求位置权限检测
 * @param onSuccess 请求成功回调。
 */
fun requestLocationByJs(onSuccess: UTSCallback) {
  // Same caching, then requestLocation asks for fine and coarse location together.
  requestLocation((if (onSuccess.fnJS != null) onSuccess.fnJS else {
    onSuccess.fnJS = fun(result: Any) { onSuccess(result) }
    onSuccess.fnJS
  }) as (result: Any) -> Unit)
}

/**
 * 跳转到设置关闭位置权限页面。
 */
fun settingLocationByJs() {
  // Opens settings for both location permissions through gotoSystemSetting, whose empty-list guard
  // cannot trigger here because the list has two entries.
  settingLocation()
}
