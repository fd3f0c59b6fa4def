#!/usr/bin/env bash
# Starts the app under Robolectric (its host here) and walks the given steps; see README.
# usage: tools/start.sh MEDIA_DIR "STEP;STEP;..."
# On x86_64 the screens are also saved as PNGs in target/screens (Robolectric's native graphics).
cd "$(dirname "$0")/.." || exit 1
case "$(uname -m)" in
  x86_64|amd64) start=AppStartScreens ;;
  *) start=AppStart ;;
esac
exec mvn -q -B test -Dtest="$start" -Dsurefire.failIfNoSpecifiedTests=false -Dmedia="${1:-}" -Dsteps="${2:-}"
