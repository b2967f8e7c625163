/* Stand-in for the device SDK native libraries: one empty shared object per library. */
