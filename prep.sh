#!/bin/sh
# Installs what the build needs on a Debian machine (as root): aapt, the framework resources it links
# against, gcc for the engine stand-in, and FFmpeg's libavutil/libavfilter that the app loads.
set -e
if ! command -v aapt >/dev/null || ! command -v mvn >/dev/null || [ ! -f /usr/share/android-framework-res/framework-res.apk ] \
    || ! ldconfig -p | grep -q 'libavfilter\.so\.'; then
  apt-get update -qq
  DEBIAN_FRONTEND=noninteractive apt-get install -y -qq --no-install-recommends \
    aapt android-framework-res unzip gcc libc6-dev libavutil57 libavfilter8 maven
fi
