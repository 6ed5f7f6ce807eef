#!/usr/bin/env bash
# Writes the stand-in course from course.json: the FlatBuffers binary under stubs/files/course/
# (named by the SHA-1 of the config's course file name) and the generated media under
# stubs/files/resources/ (cover PNGs, the silent MP4), with CourseWriter.java run as a single-file
# program on flatbuffers-java and Gson from the local Maven repository. The MusicXML scores and
# subtitles under stubs/files/resources/ are kept as written.
set -euo pipefail
cd "$(dirname "$0")"
M2=${M2:-$HOME/.m2/repository}
CP=$M2/com/google/flatbuffers/flatbuffers-java/25.2.10/flatbuffers-java-25.2.10.jar:$M2/com/google/code/gson/gson/2.13.2/gson-2.13.2.jar
java -Djava.awt.headless=true -cp "$CP" CourseWriter.java ..
