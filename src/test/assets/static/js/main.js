var game = "from assets";
