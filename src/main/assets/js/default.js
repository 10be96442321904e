/* Default channel script, injected by the Android player after each page load (and again on
   fullscreen): plays the page's first video and, in landscape, lets it fill the window. */
var video = document.querySelector('video');
if (video) {
    video.play();
    if (Android.isLandscape()) {
        video.style.cssText = 'position:fixed;top:0;left:0;width:100%;height:100%;z-index:2147483647;background:#000';
    }
}
