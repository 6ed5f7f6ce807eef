#!/usr/bin/env python3
import subprocess, sys
ROOT = sys.argv[1] if len(sys.argv) > 1 else '/work/main'
reasons = subprocess.run(['python3', '/work/dev/reasons.py', ROOT], capture_output=True, text=True).stdout.rstrip('\n')
DEFAULT_START = open('/work/dev/readme-start-default.md').read().rstrip('\n')
start = open('/work/dev/readme-start.md').read().rstrip('\n') if __import__('os').path.exists('/work/dev/readme-start.md') else ''
start_text = start or DEFAULT_START
readme = f"""# Piano course app (`com.galmefen.piano.keyboard`)

An Android piano course, version 1.5.0 (version code 897), in Kotlin and Java (`src/main/java`): lessons of
tasks (videos, keyboard tasks with on-screen keys, MIDI or the microphone, music tasks read from MusicXML
scores, trivia), a songbook by pianist level, onboarding, a paywall and a daily usage limit for free users.
The phone is not here: Robolectric 4.18.1 (Android SDK 35) hosts the app for its tests and its start.

## Build and test
One command starts the stand-in servers the tests talk to (`stubs/`, see below), builds everything and runs
the tests:

    bash stubs/start.sh && mvn -B test

It needs Java 17, Maven, Node.js, gcc, and Debian's `aapt` and `android-framework-res` (`.ci/run` installs
the Debian packages; `stubs/start.sh` installs PostgreSQL and parse-server when missing, `stubs/stop.sh` stops
the servers). The build is a reactor: `android-libs` and `android-test-libs` unpack the classes of the
Android libraries (AARs) into a class directory, `app` compiles `src/main/java` and the stand-ins' sources
(`stubs/*/src`), less the files of `left-out.txt`, with kotlinc then javac, after aapt v1 has made `R` and the
resource package from `src/main/res`, the libraries' resources and `src/main/AndroidManifest.xml`; it also
builds the native audio stand-in (`stubs/audio`). `tools/` holds the scripts the build runs
(`tools/aar-closure.py` wrote the library lock list of `android-libs/pom.xml`). `.ci/run` is what CI runs: the
apt packages, `../shared/limits.py`, then the test command.

## Start
{start_text}

## Outside services and stand-ins: `stubs/`
What the app talks to and this machine can't have. Servers run on 127.0.0.1: start them with
`bash stubs/start.sh` (it installs what is missing: Debian's PostgreSQL and `npm ci` for parse-server; starts
only what is not running; prints where each service listens), stop them with `bash stubs/stop.sh`. Logs, pid
files and the database cluster go in `stubs/.run/` (git-ignored).
- `servers.properties`: the ports and keys (app servers 18080, Parse 18337, PostgreSQL 18432; the Parse app id,
  client and master keys). The scripts, the node servers and the app's server setting
  (`config/ServerSettings.kt`) read it: the app uses the stand-ins when the system property `piano.servers`
  names this file, and otherwise keeps the URLs its code fixes.
- `server.js`: stands for the app's own servers: the config CDN (`GET /config.json`: the encrypted config with
  `Last-Modified`, 304 on `If-Modified-Since`), course and task resources, IAP ids and styles, onboarding,
  remote texts and help pages (GETs served from `stubs/files/<path>`), the BI endpoint (`POST /bi/events`:
  checks the `fbmbi-api-key`, decrypts, un-gzips and keeps the events in `.run/bi/`; `HEAD` for the server
  clock), the log upload (`POST /logs`, kept in `.run/logs/`) and Voucherify (`/voucherify/client/v1/validate`
  and `redeem`: a few vouchers with balances held in memory, a redeem uses one up; `POST /voucherify/v1/vouchers`
  adds a gift voucher, as Voucherify's create call does, so a try can make a code of its own).
- `config/config.json`: the readable remote config (segments `default`, `locales`, `regions` with `groups`,
  `ABTESTS`, `campaignAttribution`); `${{APP_URL}}` stands for the app server's address. `encrypt.js`: the
  config server's encryption (AES-256-ECB under the SHA-256 of `Defaults.CONFIG_KEY`, which
  `app.network2.CipherFactory` decrypts).
- `parse.js`, `cloud/main.js`: the Parse server: parse-server from npm (pinned in `package.json` and its lock
  file) on Debian's PostgreSQL, at `http://127.0.0.1:18337/parse`, anonymous users allowed; `cloud/main.js`
  holds its cloud code, `cloud/email-login.js` the email sign-in with a code (each code made is written to
  the file `LOGIN_CODES` of `servers.properties`, where the real server would mail it) and
  `cloud/stand-in-auth.js` the auth adapters that take the Google and Facebook stand-ins' sign-ins.
- `course/`: the course as a readable description (`course.json`) and `CourseWriter.java` (run by
  `course/build.sh` with flatbuffers-java) that writes the FlatBuffers course file and its generated media
  under `stubs/files/` (MusicXML scores and subtitles there are hand-written).
- `billing/src`: stands for Google Play Billing (the Play Store is not here): product queries answer the
  configured products; every purchase ends unpaid and restore finds nothing; only a test may set it to paid.
- `playcore/src`: stands for Play Core's in-app update (no Play Store here): the update check answers "no update",
  so the launch goes on.
- `firebase/src`: stands for Firebase Analytics and Crashlytics (no Google services here).
- `appsflyer/src`: stands for the AppsFlyer SDK: `start` hands the conversion listener organic data, or the
  JSON of the system property `appsflyer.conversionData`.
- `audio/`: stands for the native audio engine `libAudioAPI.so` and its note-detector model: a small JNI
  library (`audioapi.c`, built by `audio/build.sh` during the build) whose natives play nothing and detect
  nothing, so `AudioAPI`, `NotesDetector` and `AudioPlayer` run.
- `install.sh`, `start.sh`, `stop.sh`, `servers.js`: install, start and stop the servers.

## Tests
`src/test/kotlin`, run by `mvn -B test` with the stand-in servers running (`bash stubs/start.sh`; the tests read
`stubs/servers.properties` through the system property `piano.servers` that `app/pom.xml` sets). Robolectric runs
the app through `TestPAApp`, the manifest's `PAApp` as a phone builds it once a process: install-time permissions
granted, and what an earlier test left in the process (Parse's state, the launch flag, a screen's crash handler)
dropped. Several tests run the real launch from the splash against the stubs first.

## Left-out files
`left-out.txt` lists the source files the build does not compile (main and test), a path a line; every other
file is compiled. Each waits on a later part of the app (the names after "waits on" are classes it needs that
are missing, or left out themselves), or is a copy of library code, or another version of a live class. Each
part's issue brings its files in as they compile.

{reasons}
"""
open(f'{ROOT}/README.md', 'w').write(readme)
