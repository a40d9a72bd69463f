/* placeholder, replaced by the engine stand-in */
