Discover page
