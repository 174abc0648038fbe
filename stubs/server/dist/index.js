Home page
