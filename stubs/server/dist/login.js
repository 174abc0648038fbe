Login page
