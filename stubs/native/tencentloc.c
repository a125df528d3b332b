/* Stand-in for the Tencent location SDK's native library libtencentloc: empty on purpose.
   The build compiles it with gcc so that MainActivity's System.loadLibrary("tencentloc") finds it. */
